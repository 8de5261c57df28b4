/*
 * Adds fullscreen video and location prompts on top of ChromeClient's dialogs. For a fullscreen
 * request the video view moves into the web view's customViewContainer and the web view is hidden;
 * the web view's fullscreenView field marks that state. onHideCustomView reverses this and
 * notifies WebView through the saved callback. The default poster and loading view are created on
 * first use and reused. Location requests get a native OK/Cancel dialog, and every way of closing
 * it answers the callback.
 */
package zendenia.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import zendenia.util.CompatUtils;

@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class VideoChromeClient extends ChromeClient {

	/**
	 * The web view whose fullscreenView, customView and customViewContainer the fullscreen
	 * handlers read and change.
	 */
	protected ExtendedWebView webView;
	protected View loadingView;
	protected Bitmap defaultPoster;
	/**
	 * Callback of the current fullscreen view, answered in onHideCustomView.
	 */
	public WebChromeClient.CustomViewCallback customViewCallback;
	public VideoStateListener videoListener;

	public VideoChromeClient(Activity activity, ExtendedWebView webView) {
		super(activity);
		this.webView = webView;
	}

	public final void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	/**
	 * Drops the web view, poster, loading view and fullscreen callback; ExtendedWebView.destroy
	 * calls it before detaching this client.
	 */
	@Override
	public void reset() {
		webView = null;
		defaultPoster = null;
		loadingView = null;
		customViewCallback = null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		webView.setVisibility(View.GONE);

		// Only one fullscreen view at a time: a second request is ended at once through its own
		// callback, leaving the first in place.
		if (webView.fullscreenView != null) {
			callback.onCustomViewHidden();
			return;
		}

		// Add the custom view to its container.
		if (webView.customView != null) {
			// The extra customView is layered on only when the fullscreen view is a FrameLayout
			// that can take children.
			if (view instanceof FrameLayout)
				((FrameLayout) view).addView(webView.customView);
		}
		// customViewContainer must already exist from addCustomContainer.
		webView.customViewContainer.addView(view);

		webView.fullscreenView = view;
		// Kept so onHideCustomView can tell WebView the fullscreen view is gone.
		customViewCallback = callback;

		// Finally show the custom view container.
		webView.customViewContainer.setVisibility(View.VISIBLE);

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onHideCustomView() {

		// With no fullscreen view shown there is nothing to undo, so a repeated hide does nothing.
		if (webView.fullscreenView == null) {
			return;
		}

		// customView is detached from the video view so it can be added again next time, since a
		// view may have only one parent.
		if (webView.customView != null) {
			if (webView.fullscreenView instanceof FrameLayout)
				((FrameLayout) webView.fullscreenView)
						.removeView(webView.customView);
		}
		webView.fullscreenView.setVisibility(View.GONE);
		webView.customViewContainer.removeView(webView.fullscreenView);
		webView.fullscreenView = null;
		webView.customViewContainer.setVisibility(View.GONE);

		customViewCallback.onCustomViewHidden();

		CompatUtils.resumeWebView(webView);

		webView.setVisibility(View.VISIBLE);

	}

	/**
	 * Decoded on first request and reused; reset drops it.
	 */
	@Override
	public Bitmap getDefaultVideoPoster() {
		if (defaultPoster == null)
			defaultPoster = BitmapFactory.decodeResource(webView
					.getResources(), DrawableIds.defaultVideoPoster);
		return defaultPoster;
	}

	@Override
	public View getVideoLoadingProgressView() {
		// Inflated on first use and reused for later videos.
		if (loadingView == null)
			loadingView = LayoutInflater.from(activity).inflate(
					LayoutIds.loadingLayout, null);

		// The cached view may still be attached from a previous video; detaching it lets WebView
		// add it to a new parent without an exception.
		final ViewParent p = loadingView.getParent();
		if (p != null && p instanceof ViewGroup)
			((ViewGroup) p).removeView(loadingView);
		
		return loadingView;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
			final GeolocationPermissions.Callback callback) {
		// With no activity there is nothing to show a dialog in, so the request is refused and the
		// answer not remembered.
		if (activity == null) {
			callback.invoke(origin, false, false);
			return;
		}
		// OK grants and Cancel or dismissal deny; the last argument, false, means the answer is
		// not remembered for later requests from the origin.
		new AlertDialog.Builder(activity)
				.setTitle(origin)
				.setMessage(origin + " wants to use your location")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.invoke(origin, false, false);
					}
				})
				.setCancelable(true).show();
	}
}
