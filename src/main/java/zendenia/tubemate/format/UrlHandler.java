/*
 * Per-site hooks that TubeWebViewClient calls for resource loads, link rewrites, and page start
 * and finish.
 */
package zendenia.tubemate.format;

import android.webkit.WebView;

interface UrlHandler {
	public abstract void onResourceLoad(WebView view, String url);
	public abstract String rewriteUrl(WebView view, String url);
	public abstract void onPageFinished(WebView view, String url);
	public abstract void onPageStarted(String url);
}
