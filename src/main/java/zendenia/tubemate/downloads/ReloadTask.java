/*
 * Reloads the adapter's web view and re-posts itself after adRefreshMillis; it stops once
 * adapter.adRefreshTask no longer refers to this instance.
 */
package zendenia.tubemate.downloads;

import zendenia.tubemate.slide.TubeMate;

public final class ReloadTask implements Runnable {
	final DownloadListAdapter adapter;
	public ReloadTask(DownloadListAdapter owner) {
		this.adapter = owner;
	}
	@Override public final void run() {
		if(adapter.adRefreshTask==this) {
			// In scroll mode the reload is skipped but the schedule continues.
			if(!TubeMate.isScrollMode()) adapter.webView.reload();
			if(adapter.activity!=null && adapter.activity.handler!=null) {
				adapter.activity.handler.postDelayed(adapter.adRefreshTask, adapter.adRefreshMillis);
			}
		}
	}
}
