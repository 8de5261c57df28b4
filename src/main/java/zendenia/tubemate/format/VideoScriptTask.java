/*
 * Sends the page's first video src (or null) and tgetT's title to window.tubemate.a; tgetT must
 * already be defined in the page, by TitleScriptTask or YoukuHandler.
 */
package zendenia.tubemate.format;

import android.webkit.WebView;

final class VideoScriptTask implements Runnable {
	final TubeWebViewClient client;
	private final WebView view;

	VideoScriptTask(TubeWebViewClient owner, WebView view) {
		this.client = owner;
		this.view = view;
	}
	@Override public final void run() {
		try {
			view.loadUrl("javascript:{var a=document.getElementsByTagName('video');"
					+ " window.tubemate.a(0, [(a.length>0)?a[0].getAttribute('src'):null, tgetT()]);}");
		} catch (Exception e) { }
	}
}
