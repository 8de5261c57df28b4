/*
 * Callback that PlaylistAdapter uses to report a row position and an action code.
 */
package zendenia.tubemate.downloads;

public abstract interface ItemActionListener {
	public abstract void onItemAction(int position, int action);
}
