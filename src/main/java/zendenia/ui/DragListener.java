/*
 * Callback that DragSortListView invokes when a drag starts and each time its target row changes.
 */
package zendenia.ui;

public interface DragListener {
    void onDragChanged();
}
