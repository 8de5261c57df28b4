/*
 * Tells the host whether the current page is a video page: URLs containing "/video/" call
 * onFinished(false), and all others call onReset.
 */
package zendenia.tubemate.format;

import android.webkit.WebView;

public final class VideoPageHandler implements UrlHandler {
	final TubeWebViewClient client;
	private String lastUrl;
	public VideoPageHandler(TubeWebViewClient client) {
		this.client = client;
	}

	@Override
	public final void onResourceLoad(WebView view, String url) {
		String currUrl = view.getUrl();
		// Reports only when the web view's URL changes, so the many resources of one page produce
		// a single call.
		if(currUrl!=null && !currUrl.equals(lastUrl)) { 
			lastUrl = currUrl;
			if(currUrl.contains("/video/")) client.host.onFinished(false);
			else
				client.host.onReset();
		}
	}

	@Override
	public final String rewriteUrl(WebView view, String url) {
		return null;
	}

	@Override public final void onPageFinished(WebView view, String url) {
	}

	@Override public final void onPageStarted(String url) {
		this.lastUrl = url;
		int index = url.indexOf('#'); 
		// Only the fragment is checked when one exists, e.g. "x#/video/1" becomes "/video/1";
		// lastUrl keeps the full URL, so onResourceLoad won't report that page again.
		if(index!=-1) url = url.substring(index+1);
		if(url.contains("/video/")) client.host.onFinished(false);
		else
			client.host.onReset();
	}
}
