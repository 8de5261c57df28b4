package zendenia.tubemate.slide;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A WebView as a device has it: a loaded page joins the history, and a "javascript:" URL runs in
 * the page without changing the page's URL (the scripts are kept here).
 */
@Implements(WebView.class)
public class PageWebViewShadow extends ShadowWebView {
	final List<String> scripts = new ArrayList<>();

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> headers) {
		if (url.startsWith("javascript:")) {
			scripts.add(url);
			return;
		}
		super.loadUrl(url, headers);
		pushEntryToHistory(url);
	}
}
