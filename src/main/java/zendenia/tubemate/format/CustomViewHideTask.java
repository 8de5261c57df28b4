/*
 * Runnable that closes a full-screen custom view by calling its callback's onCustomViewHidden,
 * discarding any exception the callback throws.
 */
package zendenia.tubemate.format;

import android.webkit.WebChromeClient;

final class CustomViewHideTask implements Runnable {
	final FullscreenHideTask parent;
	private final WebChromeClient.CustomViewCallback callback;

	CustomViewHideTask(FullscreenHideTask parent, WebChromeClient.CustomViewCallback callback) {
		this.parent = parent;
		this.callback = callback;
	}
	@Override
	public final void run() {
		try {
			callback.onCustomViewHidden();
		} catch(Exception e) { }
	}

}
