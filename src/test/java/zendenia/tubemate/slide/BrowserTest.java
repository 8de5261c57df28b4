/*
 * Checks the in-app browser on a started main screen: how its web client handles links, its
 * history and back key, the progress bar, page dialogs and full-screen video. Links go straight to
 * shouldOverrideUrlLoading and progress or dialogs to the chrome client Robolectric records on the
 * web view. Page dialog tests build real JsResult objects around a proxy receiver that records
 * every answer, then press OK, cancel or back on the dialog the app shows.
 */
package zendenia.tubemate.slide;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import zendenia.ui.hscroll.HScrollView;

/** The in-app browser's rules: link handling, history, progress and page dialogs. */
public class BrowserTest extends WebCase {

	@Test
	public void youtubeLinksTurnDesktopWhileTheTimestampIsAhead() {
		// A stored timestamp an hour ahead makes a watch link load with the desktop parameters
		// appended.
		prefs.edit().putLong("l_e_my_ts", System.currentTimeMillis() + 3600000).commit();
		start();
		client().shouldOverrideUrlLoading(mate.webView, WATCH);
		assertEquals(PAGE + VIDEO + "&app=desktop&persist_app=1", mate.webView.getUrl());
	}

	@Test
	public void appLinksOpenDownloadsOrSettings() {
		start();
		client().shouldOverrideUrlLoading(mate.webView, "tubemate:downloads");
		AppHost.idle(500);
		// The downloads link scrolls the horizontal view to page 1.
		assertEquals(1, HScrollView.getCurrentPage());
		client().shouldOverrideUrlLoading(mate.webView, "tubemate:preferences");
		assertEquals(TubeMatePref.class.getName(), shadowOf(mate).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storeLinkOffersToInstallTheStore() {
		start();
		// A link in this store's scheme is not loaded; a dialog offers to install the store.
		client().shouldOverrideUrlLoading(mate.webView, "sam://details?id=some.app");
		AppHost.idle(100);
		assertTrue(alertShowing(mate.getString(R.string.com_install_slideme)));
	}

	@Test
	public void blankPageStepsBack() {
		start();
		visit(WATCH);
		// A blank page is not kept; the view steps back to the watch page.
		visit("about:blank");
		assertEquals(WATCH, mate.webView.getUrl());
	}

	@Test
	public void backKeySkipsRepeatedPages() {
		start();
		String home = mate.webView.getUrl();
		mate.webView.loadUrl(WATCH);
		mate.webView.loadUrl("about:blank");
		mate.webView.loadUrl("http://m.youtube.com/#/watch?v=" + VIDEO);
		// the first back closes the help shown at start
		mate.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// One back past the help goes straight to the start page, skipping each of the three pages
		// loaded after it.
		mate.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home, mate.webView.getUrl());
	}

	@Test
	public void progressBarFollowsTheLoad() {
		start();
		WebChromeClient chrome = shadowOf(mate.webView).getWebChromeClient();
		ProgressBar bar = mate.findViewById(R.id.main_title_progress);
		chrome.onProgressChanged(mate.webView, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		chrome.onProgressChanged(mate.webView, 100);
		// At 100 % the bar hides after a delay, so the looper runs 400 ms first.
		AppHost.idle(400);
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	/** A page dialog's result that notes each answer it gets (true for OK). */
	static JsResult result(List<Object> answers) throws Exception {
		// The receiver is a hidden nested interface, so it is reached by name and the JsResult
		// constructor by reflection.
		Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
		Object onAnswer = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] {receiver},
				(proxy, method, args) -> answers.add(ReflectionHelpers.callInstanceMethod(args[0], "getResult")));
		return ReflectionHelpers.callConstructor(JsResult.class, ClassParameter.from(receiver, onAnswer));
	}

	@Test
	public void pageAlertBecomesADialog() throws Exception {
		start();
		List<Object> answered = new ArrayList<>();
		assertTrue(shadowOf(mate.webView).getWebChromeClient().onJsAlert(mate.webView, WATCH, "Hello", result(answered)));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(10);
		// OK answers the page exactly once.
		assertEquals(1, answered.size());
	}

	@Test
	public void pageConfirmBecomesADialog() throws Exception {
		start();
		List<Object> answers = new ArrayList<>();
		WebChromeClient chrome = shadowOf(mate.webView).getWebChromeClient();
		JsResult no = result(answers);
		assertTrue(chrome.onJsConfirm(mate.webView, WATCH, "Sure?", no));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sure?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle(10);
		// Robolectric's JsResult keeps a cancel to itself
		assertTrue(shadowOf(no).wasCancelled());
		chrome.onJsConfirm(mate.webView, WATCH, "Sure?", result(answers));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(10);
		// Only the OK of the second confirm reached the receiver, as true.
		assertEquals(asList(true), answers);
	}

	@Test
	public void dismissedAlertAndLeaveDialogsAnswerThePage() throws Exception {
		start();
		WebChromeClient chrome = shadowOf(mate.webView).getWebChromeClient();
		JsResult alert = result(new ArrayList<>());
		chrome.onJsAlert(mate.webView, WATCH, "Hello", alert);
		// Back on each dialog dismisses it, which must cancel both page results.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		JsResult leave = result(new ArrayList<>());
		chrome.onJsBeforeUnload(mate.webView, WATCH, "Leave?", leave);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		AppHost.idle(10);
		assertTrue(shadowOf(alert).wasCancelled());
		assertTrue(shadowOf(leave).wasCancelled());
	}

	@Test
	public void pluginsLoadOnDemand() {
		start();
		assertEquals(WebSettings.PluginState.ON_DEMAND, ((RoboWebSettings) mate.webView.getSettings()).getPluginState());
	}

	@Test
	public void fullscreenVideoBeforeApi19ShowsWithItsBackButton() {
		start();
		visit("http://vimeo.com/1234");
		AtomicInteger left = new AtomicInteger();
		FrameLayout container = mate.webView.customViewContainer;
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to 18 to take the path for devices below 19, and put back in finally,
		// so later tests see the real value.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
		try {
			shadowOf(mate.webView).getWebChromeClient().onShowCustomView(new FrameLayout(mate), left::incrementAndGet);
			AppHost.idle(100);
			assertEquals(View.VISIBLE, container.getVisibility());
			assertEquals(View.GONE, mate.webView.getVisibility());
			mate.findViewById(R.id.fullscreen_custom_back).performClick();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals(View.GONE, container.getVisibility());
		// The back button hid the custom view, ran the page's hide callback once and showed the
		// web view again.
		assertEquals(1, left.get());
		assertEquals(View.VISIBLE, mate.webView.getVisibility());
	}
}
