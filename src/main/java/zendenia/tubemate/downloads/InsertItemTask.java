/*
 * Applies an insertion to the shown list on the UI thread. When unfiltered it goes through
 * insertAt, keeping the ad row fixed. A search result shifts the index past the keyword row, or
 * appends when the index is past its end.
 */
package zendenia.tubemate.downloads;

final class InsertItemTask implements Runnable {

	final DownloadListAdapter adapter;
	private final int position;
	private final DownloadItem item;

	InsertItemTask(DownloadListAdapter adapter, int position, DownloadItem item) {
		this.adapter = adapter;
		this.position = position;
		this.item = item;
	}

	@Override
	public void run() {
		if (adapter.items != null) {
			if (adapter.items == adapter.fullItems)
				adapter.insertAt(adapter.items, position, item);
			else if (adapter.items.size() > position)
				adapter.items.add(position + 1, item);
			else
				adapter.items.add(item);
			adapter.notifyDataSetChanged();
		}
	}

}
