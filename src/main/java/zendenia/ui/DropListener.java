/*
 * Receives a finished drag from DragSortListView: the source position, the target position and the
 * list y of the dragged copy's top.
 */
package zendenia.ui;

public interface DropListener {
    void onDrop(int from, int to, int viewtop);
}
