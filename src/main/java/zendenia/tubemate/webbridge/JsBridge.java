/*
 * Exposes preferences, file access under ".hoi", installed-package checks and ad showing to
 * JavaScript in a WebView. WebView calls these methods off the main thread, so view and file work
 * is posted to the Handler made in the constructor, which runs on the constructing thread.
 * onDestroy nulls handler, webView and prefs; after that the calls do nothing, and pending file
 * and package tasks skip their work.
 */
package zendenia.tubemate.webbridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/** JavaScript interface exposing preferences, file access and ad visibility to a web page. */
public final class JsBridge
{
	Handler handler;
	WebView webView;
	ViewGroup container;
	/**
	 * The height that ShowAdTask restores when the ad is shown again.
	 */
	int containerHeight;
	Context context;
	private SharedPreferences prefs;

	public JsBridge( Context context, WebView webView, ViewGroup container, int containerHeight )
	{
		this.webView = webView;
		this.container = container;
		this.containerHeight = containerHeight;
		handler = new Handler();
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	/** Releases the handler, web view and preferences references. */
	public final void onDestroy( )
	{
		handler = null;
		webView = null;
		prefs = null;
	}

	@SuppressWarnings( "unused" )
	@JavascriptInterface
	public final void isInstalled( String[] packages, String asyncCallback )
	{
		if( handler != null )
		{
			handler.post(new ArrayResultTask(this, packages, asyncCallback));
		}
	}

	@SuppressWarnings( "unused" )
	@JavascriptInterface
	public final boolean putPref( String name, String value )
	{
		// Keys get a "hoi." prefix, so putPref("x", "1") writes "hoi.x"; commit writes at once and
		// its result is returned.
		return prefs != null ? prefs.edit().putString("hoi." + name, value).commit() : false;
	}

	@SuppressWarnings( "unused" )
	@JavascriptInterface
	public final String getPref( String name )
	{
		// Returns null when the key is absent or the bridge was destroyed.
		return prefs != null ? prefs.getString("hoi." + name, null) : null;
	}

	@SuppressWarnings( "unused" )
	@JavascriptInterface
	public final void writeFile( String name, String content, String asyncCallback )
	{
		if( handler != null )
		{
			handler.post(new FileWriteTask(this, name, content, asyncCallback));
		}
	}

	@SuppressWarnings( "unused" )
	@JavascriptInterface
	public final void readFile( String name, String asyncCallback )
	{
		if( handler != null )
		{
			handler.post(new FileReadTask(this, name, asyncCallback));
		}
	}

	@SuppressWarnings( "unused" )
	@JavascriptInterface
	public final void hideAd( )
	{
		if( handler != null && container != null )
		{
			handler.post(new HideAdTask(this));
		}
	}

	@SuppressWarnings( "unused" )
	@JavascriptInterface
	public final void showAd( )
	{
		if( handler != null && container != null )
		{
			handler.post(new ShowAdTask(this));
		}
	}
}
