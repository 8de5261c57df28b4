/*
 * Pauses and then immediately resumes the main web view; WebCallbacks.onItem posts it after
 * caching a new item.
 */
package zendenia.tubemate.slide;

import zendenia.util.CompatUtils;

final class ReloadPageTask implements Runnable {
	final WebCallbacks owner;
	ReloadPageTask(WebCallbacks owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		CompatUtils.pauseWebView(this.owner.mate.webView);
		CompatUtils.resumeWebView(this.owner.mate.webView);
	}
}
