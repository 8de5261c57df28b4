/*
 * Robolectric tests that each call start() first and then check four things: a touch on the help
 * overlay brings in the next help view, links in the download list's ad web view load in the main
 * web view or open another app, the refresh dialog's yes button clears the cache and loads the
 * site's home, and the web chrome client supplies a video poster and a loading view it reuses.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Help overlays, the download list's ad row and the page refresh. */
public class WebWidgetsTest extends WebCase {

	@Test
	public void helpWaitsForTheOneShowing() {
		start();
		ViewGroup overlay = mate.findViewById(R.id.main_overlay_layout);
		View basic = overlay.getChildAt(0);
		// Moving to page 1 while the basic help is showing must not replace it. Only the touch
		// release below ends it, and the overlay stays visible so it can show the next help.
		mate.scrollView.scrollToPage(1);
		AppHost.idle(500);
		assertEquals(basic, overlay.getChildAt(0));
		long now = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertTrue(overlay.getChildAt(0) != basic);
	}

	@Test
	public void adRowLinksOpenInTheBrowserOrTheirApp() {
		prefs.edit().putString("ha.n.m", "row;http://ads.example/row.html;60;D").commit();
		start();
		// The adapter keeps its ad web view in a private field named webView, so the test reads
		// that field by reflection.
		WebView ad = ReflectionHelpers.getField(mate.itemAdapter, "webView");
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://promo.example/offer");
		assertEquals("http://promo.example/offer", mate.webView.getUrl());
		// A market: link is not loaded in any web view. It starts an activity whose intent data is
		// the same URI.
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "market://details?id=some.app");
		Intent view = shadowOf(mate).getNextStartedActivity();
		assertEquals("market://details?id=some.app", view.getDataString());
	}

	@Test
	public void refreshYesClearsTheCacheAndOpensTheSiteHome() {
		start();
		visit("http://touch.dailymotion.com/video/x1abc");
		menu(10);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		assertTrue(shadowOf(mate.webView).wasClearCacheCalled());
		assertEquals("http://touch.dailymotion.com", mate.webView.getUrl());
	}

	@Test
	public void fullscreenVideoGetsAPosterAndALoadingView() {
		start();
		WebChromeClient chrome = shadowOf(mate.webView).getWebChromeClient();
		assertTrue(chrome.getDefaultVideoPoster().getWidth() > 0);
		View loading = chrome.getVideoLoadingProgressView();
		assertTrue(loading instanceof ProgressBar);
		// the page adds it to its video; asked again, it comes free of that parent
		new FrameLayout(mate).addView(loading);
		assertEquals(loading, chrome.getVideoLoadingProgressView());
		assertNull(loading.getParent());
	}
}
