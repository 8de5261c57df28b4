/*
 * Runs on the UI thread to show a search result in place of the full list. While the result is
 * shown, the ad WebView is paused if the full list holds the ad row.
 */
package zendenia.tubemate.downloads;

import java.util.ArrayList;

import zendenia.util.CompatUtils;

final class FilterResultTask implements Runnable {

	final DownloadListAdapter adapter;
	private final ArrayList items;

	FilterResultTask(DownloadListAdapter adapter, ArrayList items) {
		this.adapter = adapter;
		this.items = items;
	}

	@Override
	public void run() {
		adapter.items = items;
		if (adapter.adPosition != -1 && adapter.fullItems.size() > adapter.adPosition) {
			CompatUtils.pauseWebView(adapter.webView);
		}
		adapter.notifyDataSetChanged();
	}

}
