/*
 * Routes WebView navigation and load events to one of four UrlHandler objects, chosen by
 * SiteCatalog.siteIdFromUrl and kept in handlerIndex between callbacks. Every link click is
 * handled here, and page events also notify the host. The first finished page may set a YouTube
 * preference cookie.
 */
package zendenia.tubemate.format;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zendenia.tubemate.AnalyticsTracker;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.TaskListener;
import zendenia.tubemate.downloads.SiteCatalog;

public final class TubeWebViewClient extends WebViewClient {
	Activity activity;
	TaskListener host;
	private UrlHandler[] handlers;
	/**
	 * Starts at 1, the WebUrlHandler, so resource loads before any page start go to the default
	 * handler.
	 */
	int handlerIndex = 1;
	private WebUrlHandler defaultHandler;
	private boolean cookiesSet = false;
	long lastLoadTime;
	/**
	 * True from KitKat on; PlayerUrlHandler reads it to enable video-file detection.
	 */
	boolean modernWebView;

	public TubeWebViewClient(Activity activity, TaskListener host) {
		super();
		this.host = host;
		this.activity = activity;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		this.lastLoadTime = prefs.getLong("l_e_my_ts", 0L);

		defaultHandler = new WebUrlHandler(this);
		// Slot order must match the ids from SiteCatalog.siteIdFromUrl; an id outside 0 to 3 would
		// throw when indexed.
		handlers = new UrlHandler[4];
		handlers[0] = new PlayerUrlHandler(this, prefs);
		handlers[1] = defaultHandler;
		handlers[2] = new VideoPageHandler(this);
		handlers[3] = new YoukuHandler(this, prefs.getString("vp.yk.url", "tslog"), prefs.getString("vp.yk.vid", "vid"));
		modernWebView = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
	}

	@SuppressLint("NewApi") @Override
	public final void onReceivedSslError(WebView web, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(web, handler, error);
	}

	@Override
	public final void onLoadResource(WebView web, String url) {
		handlers[handlerIndex].onResourceLoad(web, url);
		super.onLoadResource(web, url);
	}

	@Override
	public final void onReceivedError(WebView web, int code, String desc, String url) {
		host.onStart();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView web, String url) {
		if(url.startsWith("tubemate:")) {
			// "tubemate:" is nine characters, so e.g. "tubemate:abc" passes "abc" to the host.
			host.onMessage(url.substring(9));
		} else if(url.startsWith("http")) {
			handlerIndex = SiteCatalog.siteIdFromUrl(url, false);
			String newUrl = handlers[handlerIndex].rewriteUrl(web, url);
			// A null result keeps the URL unchanged, and the page is then loaded in this same web
			// view.
			if(newUrl==null) newUrl=url;
			web.loadUrl(newUrl);
		} else if(url.startsWith("vnd.youtube")) {
			// Player and stream links go to the default handler, and its returned URL is ignored;
			// rtsp links count only when the current page has a v= parameter.
			handlers[1].rewriteUrl(web, url);
		} else if(url.startsWith("rtsp")) {
			String currUrl = web.getUrl();
			if(currUrl!=null && currUrl.contains("v=")) {
				handlers[1].rewriteUrl(web, url);
			}
		} else {
			host.onError(url);
		}
		// Returning true for every URL means the WebView never navigates by itself; each load goes
		// through the branches above.
		return true;
	}

	@Override public final void onPageStarted(WebView web, String url, Bitmap icon) {
		host.onPause();
		host.onReset();
		handlerIndex = SiteCatalog.siteIdFromUrl(url, false);
		if(AppSettings.autoCheckEnabled) AnalyticsTracker.logError("url.started", url);
		handlers[handlerIndex].onPageStarted(url);
	}

	@Override public final void onPageFinished(WebView web, String url) {
		if(AppSettings.autoCheckEnabled) AnalyticsTracker.logError("url.finished", url);
		handlerIndex = SiteCatalog.siteIdFromUrl(url, false);
		// Leaving site 1 clears its video id, so getCurrentVideoId returns null elsewhere.
		if(handlerIndex!=1) {
			if(defaultHandler.videoId!=null) defaultHandler.videoId = null;
		}
		handlers[handlerIndex].onPageFinished(web, url);
		// Runs on the first finished page only: cookiesSet becomes true even when marketName is
		// not sk, and stays false only if an exception skips that line.
		if(!cookiesSet) try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);		
			if("sk".equals(AppSettings.marketName)) {
				// The old PREF cookie is expired first; the two new values differ only in fms2,
				// chosen by the t.sm preference, which defaults to true.
				if(prefs.getBoolean("t.sm",true)) {
					web.loadUrl("javascript:"
							+ "document.cookie = 'PREF=; expires=Thu, 01 Jan 1970 00:00:01 GMT;';"
							+ "document.cookie='PREF=fms2=30000&fms1=30000&f1=50000000; path=/; domain=.youtube.com;';");
				}	else {
					web.loadUrl("javascript:"
							+ "document.cookie = 'PREF=; expires=Thu, 01 Jan 1970 00:00:01 GMT;';"
							+ "document.cookie='PREF=fms2=10000&fms1=30000&f1=50000000; path=/; domain=.youtube.com;';");
				}
			}
			cookiesSet = true;
		} catch (Exception e) { }

		host.onWarning(url);
	}
	
	public final String getCurrentVideoId() {
		return defaultHandler.videoId;
	}
	
	/**
	 * new Handler() binds to the calling thread's looper, so the script runs on that thread one
	 * second later.
	 */
	public final void injectVideoScript(WebView web) {
		new Handler().postDelayed(new VideoScriptTask(this, web), 1000);
	}
}
