/*
 * Intercepts WebView full-screen video requests. On YouTube pages, on KitKat and later, or when a
 * video URI can be read from the view, it posts a FullscreenHideTask that passes that URI (or
 * null) to the host and then closes the view. Otherwise the base class shows the view normally.
 */
package zendenia.tubemate.format;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;

import zendenia.tubemate.AnalyticsTracker;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.TaskListener;
import zendenia.tubemate.slide.TubeMate;
import zendenia.ui.ExtendedWebView;
import zendenia.ui.VideoChromeClient;
import zendenia.util.AppUtils;

@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public final class FullscreenChromeClient extends VideoChromeClient {
	TaskListener host;
	Handler handler;

	/**
	 * Clears the handler, so onShowCustomView must not reach postCustomView after reset.
	 */
	@Override public final void reset() {
		handler = null;
		super.reset();
	}
	public FullscreenChromeClient(TubeMate context, ExtendedWebView web, TaskListener host) {
		super(context, web);
		this.host = host;
		this.handler = new Handler();
	}

	@Override public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		if(AppSettings.autoCheckEnabled) AnalyticsTracker.logError("onShowCustomView", null);
		if(this.webView.getUrl().contains("youtube") || Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			postCustomView(view, callback, null);
		} else {
			Uri uri = AppUtils.getVideoUri(view);
			// No URI could be read from the view, so the base class shows it as an ordinary custom
			// view.
			if(uri==null) {
				try {
					if(AppSettings.autoCheckEnabled) AnalyticsTracker.logError("h5vShown", null);
				} catch (Exception e2) {}
				super.onShowCustomView(view, callback);
			} else {
				postCustomView(view, callback, uri.toString());
			}
		}
	}
	private void postCustomView(View view, WebChromeClient.CustomViewCallback callback, String path) {
		handler.post(new FullscreenHideTask(this, view, path, callback));
	}

}
