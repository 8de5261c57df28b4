/*
 * Detects Youku video sources from resource loads. getFlvPath requests become a VideoInfo through
 * YoukuResolver and are sent to the host. URLs containing urlKeyword inject the video script once
 * per distinct paramName value on each page.
 */
package zendenia.tubemate.format;

import android.webkit.WebView;

import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.resolver.YoukuResolver;
import zendenia.util.AppUtils;

public final class YoukuHandler implements UrlHandler {
	final TubeWebViewClient client;
	private String urlKeyword;
	private String paramName;
	private String lastValue;
	public YoukuHandler(TubeWebViewClient client, String urlKeyword, String paramName) {
		this.client = client;
		this.urlKeyword = urlKeyword;
		this.paramName = paramName;
	}

	@Override
	public final void onResourceLoad(WebView view, String url) {
		if(url.startsWith("data")) return;
		if(url.contains("youku.com/player/getFlvPath")) {
			String ctype = AppUtils.getQueryParam(url, "ctype");
			// ctype 10 is skipped unless the URL carries yxon=1, which is removed before the
			// source is built.
			if(!"10".equals(ctype) || url.contains("yxon=1")) {
				url = url.replace("yxon=1", "");
				VideoInfo vi = YoukuResolver.buildSource(url, view.getUrl());
				client.host.onItem(vi);
			}
		} else if(url.contains(urlKeyword)) {
			String value = AppUtils.getQueryParam(url, paramName);
			if(value==null || value.equals(lastValue)) return;
			lastValue = value;
			client.injectVideoScript(view);
		}
	}

	@Override
	public final String rewriteUrl(WebView view, String url) {
		return null;
	}
	
	@Override public final void onPageFinished(WebView view, String url) {
		if (url.contains("/v_show/id_")) { // use the document title on Youku show pages
			// This gives VideoScriptTask a tgetT to call on these pages.
			view.loadUrl("javascript:{function tgetT(){return document.title;}}");
		}
	}

	@Override public final void onPageStarted(String url) {
		// Clearing the value lets the same id trigger the script again on the next page.
		lastValue = null;
	}
}
