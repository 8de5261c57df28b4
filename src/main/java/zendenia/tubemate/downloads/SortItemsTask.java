/*
 * Sorts the shown list on the UI thread. When the full list holds the ad row, that row is taken
 * out before sorting and put back at adPosition, so it never moves. Search results have no ad row
 * and are sorted as they are.
 */
package zendenia.tubemate.downloads;

import java.util.Collections;
import java.util.Comparator;

final class SortItemsTask implements Runnable {

	final DownloadListAdapter adapter;
	private final Comparator comparator;

	SortItemsTask(DownloadListAdapter adapter, Comparator comparator) {
		this.adapter = adapter;
		this.comparator = comparator;
	}

	@Override
	public void run() {
		if (adapter.items == adapter.fullItems && adapter.adPosition != -1
				&& adapter.items.size() > adapter.adPosition) {
			adapter.items.remove(adapter.adPosition);
			Collections.sort(adapter.items, comparator);
			adapter.items.add(adapter.adPosition, adapter.adItem);
		} else {
			Collections.sort(adapter.items, comparator);
		}
		adapter.notifyDataSetChanged();
	}

}
