/*
 * A WebView set up for browsing inside the app, with history navigation that treats URLs differing
 * only by "#/" or a trailing slash as the same page. The constructor sets zoom, storage and
 * JavaScript options and keeps link clicks in the view. setWebChromeClient keeps the client so
 * destroy can reset and detach it. customViewContainer, customView and fullscreenView are shared
 * with VideoChromeClient, which fills and clears them while a video runs fullscreen, and destroy
 * clears them before the platform destroy.
 */
package zendenia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import zendenia.util.CompatUtils;

/** The extended WebView */
public final class ExtendedWebView extends WebView {

	/**
	 * Fill-parent parameters used when addCustomContainer adds the fullscreen container.
	 */
	public final static RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.FILL_PARENT);

	public Context context;
	public FrameLayout customViewContainer;
	public View customView;
	/**
	 * Non-null only while VideoChromeClient shows a fullscreen view; hasFullscreenView reports it.
	 */
	View fullscreenView;

	/**
	 * Mirrors the chrome client so destroy() and hideFullscreenView() can reach it.
	 */
	private WebChromeClient chromeClient;

	public ExtendedWebView(Context context) {
		super(context);
		this.context = context;

		WebSettings settings = getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		CompatUtils.enableOverviewMode(settings);
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		CompatUtils.disableZoomControls(settings);
		CompatUtils.setPluginStateCompat(settings);
		CompatUtils.enableDomStorage(settings);
		CompatUtils.enableDatabase(settings);
		
		// Link clicks go through InternalWebViewClient, which loads URLs starting with http in
		// this view.
		setWebViewClient(new InternalWebViewClient());

		// From API level 5 on, the view takes focus now and again on each touch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			requestFocus(View.FOCUS_DOWN);
			setOnTouchListener(new FocusOnTouchListener(this));			
		}
	}

	@Override
	public final void destroy() {
		// The chrome client is reset before it is detached, and the view's own references are
		// cleared before super.destroy.
		CompatUtils.pauseWebView(this);
		context = null;
		if (chromeClient instanceof ChromeClient)
			((ChromeClient)chromeClient).reset();
		// Detaching the chrome client stops further callbacks into the client that was just reset.
		super.setWebChromeClient(null);
		setOnTouchListener(null);
		chromeClient = null;
		fullscreenView = null;
		customView = null;
		customViewContainer = null;
		super.destroy();
	}

	@Override
	public final void setWebChromeClient(WebChromeClient client) {
		chromeClient = client;
		super.setWebChromeClient(client);
	}

	@SuppressLint("InflateParams")
	public final void addCustomContainer(ViewGroup layout) {
		customViewContainer = (FrameLayout) LayoutInflater.from(context)
				.inflate(LayoutIds.containerLayout, null);
		layout.addView(customViewContainer, containerParams);
	}

	public final void setCustomView(View view) {
		customView = view;
	}

	public final boolean hasFullscreenView() {
		return fullscreenView != null;
	}

	/**
	 * Ends fullscreen through the kept chrome client and resumes the view, using CompatUtils for
	 * both steps.
	 */
	public final void hideFullscreenView() {
		CompatUtils.hideCustomView(chromeClient);
		CompatUtils.resumeWebView(this);
	}

	public final int getHorizontalScrollRange() {
		return computeHorizontalScrollRange();
	}

	public final void navigateTo(String url) {

		// on a blank page, go back instead of loading the url the previous entry already shows
		if ("about:blank".equals(getUrl())) {
			WebBackForwardList list = copyBackForwardList();
			WebHistoryItem item;
			// At the first history entry there is no previous item, so the URL is simply loaded.
			int idx = list.getCurrentIndex();
			String historyUrl = null;
			if (idx > 0) {
				item = list.getItemAtIndex(idx - 1);
				historyUrl = item.getUrl();
			}
			if (historyUrl != null) {
				// Both URLs are normalized the same way: every "#/" is removed and one trailing
				// slash dropped, so "x/#/y/" and "x/y" compare equal.
				historyUrl = historyUrl.replace("#/", "");
				if (historyUrl.charAt(historyUrl.length() - 1) == '/') {
					historyUrl = historyUrl.substring(0,
							historyUrl.length() - 1);
				}

				String url2 = url.replace("#/", "");
				if (url2.charAt(url2.length() - 1) == '/') {
					url2 = url2.substring(0, url2.length() - 1);
				}

				if (historyUrl != null && historyUrl.equals(url2)) {
					goBack();
					return;
				}
			}
		}
		loadUrl(url);
	}

	/**
	 * Walks back from the current entry past blank pages and entries equal to the current URL
	 * after normalization, then jumps straight to the first different one. Example: entries A, B,
	 * B/ and the current B#/ at index 3; indexes 2 and 1 match, index 0 is A, so
	 * goBackOrForward(-3) runs. Returns false for a null current URL or when no different entry
	 * exists.
	 */
	public final boolean goBackSkippingDuplicates() {
		WebBackForwardList list = copyBackForwardList();
		WebHistoryItem item;
		String url = getUrl();
		if (url != null) {
			url = url.replace("#/", "");
			if (url.charAt(url.length() - 1) == '/') {
				url = url.substring(0, url.length() - 1);
			}

			int idx = list.getCurrentIndex();
			idx--;
			int offset = 0;
			while (true) {
				if (idx < 0)
					return false;

				item = list.getItemAtIndex(idx);

				if (item == null) {
					return false;
				}
				// offset counts every entry stepped over, blank or duplicate, so the jump lands on
				// the chosen entry.
				offset--;

				String historyUrl = item.getUrl();
				if (historyUrl.equals("about:blank")) {
					idx--;
					continue;
				}

				historyUrl = historyUrl.replace("#/", "");
				if (historyUrl.charAt(historyUrl.length() - 1) == '/') {
					historyUrl = historyUrl.substring(0,
							historyUrl.length() - 1);
				}
				if (!historyUrl.equals(url)) {
					// Exceptions from the jump are ignored, and true is still returned.
					try {
						goBackOrForward(offset);
					} catch (Exception ex) {

					}
					return true;

				} else {
					idx--;
					continue;
				}
			}
		} else
			return false;
	}

	/**
	 * Mirrors goBackSkippingDuplicates toward later entries with a positive offset, returning
	 * false when the end of the list comes before a different URL.
	 */
	public final boolean goForwardSkippingDuplicates() {
		WebBackForwardList list = copyBackForwardList();
		WebHistoryItem item;
		String url = getUrl();
		if (url != null) {
			url = url.replace("#/", "");
			if (url.charAt(url.length() - 1) == '/') {
				url = url.substring(0, url.length() - 1);
			}

			int idx = list.getCurrentIndex();
			idx++;
			int offset = 0;
			int size = list.getSize();
			while (true) {
				if (idx >= size)
					return false;

				item = list.getItemAtIndex(idx);

				if (item == null) {
					return false;
				}
				offset++;

				String historyUrl = item.getUrl();
				if (historyUrl.equals("about:blank")) {
					idx++;
					continue;
				}

				historyUrl = historyUrl.replace("#/", "");
				if (historyUrl.charAt(historyUrl.length() - 1) == '/') {
					historyUrl = historyUrl.substring(0,
							historyUrl.length() - 1);
				}
				if (!historyUrl.equals(url)) {
					goBackOrForward(offset);
					return true;
				} else {
					idx++;
				}
			}
		} else
			return false;
	}
}
