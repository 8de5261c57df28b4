/*
 * Removes an item, matched by folder and file name, from the shown list on the UI thread. An item
 * that is not found causes no change and no redraw.
 */
package zendenia.tubemate.downloads;

final class RemoveItemTask implements Runnable {

	final DownloadListAdapter adapter;
	private final DownloadItem item;

	RemoveItemTask(DownloadListAdapter adapter, DownloadItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void run() {
		int pos = adapter.items.indexOf(item);
		if (pos != -1) {
			if (adapter.items == adapter.fullItems)
				adapter.removeAt(adapter.items, pos);
			else
				adapter.items.remove(pos);
			adapter.notifyDataSetChanged();
		}
	}

}
