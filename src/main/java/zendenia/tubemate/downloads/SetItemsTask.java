/*
 * Installs a new list as both the shown and the full list on the UI thread. It inserts the ad row
 * when the list can hold it at adPosition, e.g. adPosition 1 needs one item, and resumes the ad
 * WebView.
 */
package zendenia.tubemate.downloads;

import java.util.ArrayList;

import zendenia.util.CompatUtils;

final class SetItemsTask implements Runnable {

	final DownloadListAdapter adapter;
	private final ArrayList items;

	SetItemsTask(DownloadListAdapter adapter, ArrayList items) {
		this.adapter = adapter;
		this.items = items;
	}

	@Override
	public void run() {
		adapter.items = items;
		adapter.fullItems = items;
		if (adapter.adPosition != -1 && adapter.items.size() >= adapter.adPosition) {
			adapter.items.add(adapter.adPosition, adapter.adItem);
			CompatUtils.resumeWebView(adapter.webView);
		}

		adapter.notifyDataSetChanged();
	}

}
