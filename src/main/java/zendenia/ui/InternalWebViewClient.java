package zendenia.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps link clicks in the WebView: URLs starting with "http" load in the same view, and other
 * URLs are not loaded.
 */
public final class InternalWebViewClient extends WebViewClient {
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		if (url != null && url.startsWith("http"))
			view.loadUrl(url);
		
		return true;
	}		
	
}
