/*
 * Runnable that adds one DownloadItem to a DownloadListAdapter's shown list, through insertAt when
 * that list is the full list, then refreshes the adapter; it does nothing while the list is null.
 */
package zendenia.tubemate.downloads;

final class ListUpdateTask implements Runnable {
	final DownloadListAdapter adapter;
	private final DownloadItem item;

	ListUpdateTask(DownloadListAdapter owner, DownloadItem item) {
		this.adapter = owner;
		this.item = item;
	}
	@Override public final void run() {
		if(adapter.items != null) {			
			if(adapter.items == adapter.fullItems)
				adapter.insertAt(adapter.items, adapter.items.size(), item);
			else
				adapter.items.add(item);
			adapter.notifyDataSetChanged();
		}
	}
}
