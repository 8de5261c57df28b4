/*
 * Runs two scripts in the page, in this order because the second calls tgetT. The first defines
 * tgetT, which returns the content of a meta tag named title or with property og:title and falls
 * back to document.title. The second sends the first video element's src (or null) and that title
 * to window.tubemate.a.
 */
package zendenia.tubemate.format;

import android.webkit.WebView;

final class TitleScriptTask implements Runnable {
	final PlayerUrlHandler owner;
	private final WebView view;

	TitleScriptTask(PlayerUrlHandler owner, WebView view) {
		this.owner = owner;
		this.view = view;
	}
	@Override public final void run() {
		try {
			view.loadUrl("javascript:"
					+ "{function tgetT(){var x=document.getElementsByTagName('meta');"
					+ "for (var i=0;i<x.length;i++){if(x[i].name=='title'"
					+ " || x[i].getAttribute('property')=='og:title')return x[i].content;}"
					+ ";return document.title;}}");
			view.loadUrl("javascript:{var a=document.getElementsByTagName('video');"
					+ " window.tubemate.a(0, [(a.length>0)?a[0].getAttribute('src'):null, tgetT()]);}");
		} catch(Exception e) { }
	}
}
