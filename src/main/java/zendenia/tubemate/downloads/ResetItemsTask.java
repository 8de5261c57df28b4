/*
 * Ends a search on the UI thread. It shows the full list again, resumes the ad WebView if the ad
 * row is there, and then clears the list that was shown before.
 */
package zendenia.tubemate.downloads;

import java.util.ArrayList;

import zendenia.util.CompatUtils;

final class ResetItemsTask implements Runnable {

	final DownloadListAdapter adapter;

	ResetItemsTask(DownloadListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		final ArrayList backup = adapter.items;
		adapter.items = adapter.fullItems;
		adapter.notifyDataSetChanged();
		if (adapter.adPosition != -1 && adapter.items.size() > adapter.adPosition) {
			CompatUtils.resumeWebView(adapter.webView);
		}
		backup.clear();
	}

}
