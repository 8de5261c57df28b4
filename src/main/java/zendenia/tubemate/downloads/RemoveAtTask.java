/*
 * Removes the row at an index from the shown list on the UI thread. The ad-preserving removeAt is
 * used only when the full list is shown.
 */
package zendenia.tubemate.downloads;

final class RemoveAtTask implements Runnable {

	final DownloadListAdapter adapter;
	private final int position;

	RemoveAtTask(DownloadListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void run() {
		if (adapter.items == adapter.fullItems)
			adapter.removeAt(adapter.items, position);
		else
			adapter.items.remove(position);
		adapter.notifyDataSetChanged();
	}

}
