/*
 * Handles links for the preference screen's web view. Links starting with "http" load in the same
 * view, mailto links open an external activity in a new task, and every other scheme is dropped.
 */
package zendenia.tubemate.slide;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PrefWebViewClient extends WebViewClient {
	final TubeMatePref pref;

	PrefWebViewClient(TubeMatePref tubeMatePref) {
		pref = tubeMatePref;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http")) {
			view.loadUrl(url);
		} else if (url.startsWith("mailto:")) {
			try {
				Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pref.startActivity(call);
			} catch (Exception e) {
			}
		}
		// Returning true in every case keeps the WebView from loading anything on its own; the
		// http branch loads the page explicitly.
		return true;
	}
}
