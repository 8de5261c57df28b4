package zendenia.tubemate.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import zendenia.ui.hscroll.HScrollView;

/** The in-app browser's rules: link handling, history, progress and page dialogs. */
public class BrowserTest extends WebCase {

	@Test
	public void youtubeLinksTurnDesktopWhileTheTimestampIsAhead() {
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
		assertEquals(1, HScrollView.getCurrentPage());
		client().shouldOverrideUrlLoading(mate.webView, "tubemate:preferences");
		assertEquals(TubeMatePref.class.getName(), shadowOf(mate).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storeLinkOffersToInstallTheStore() {
		start();
		client().shouldOverrideUrlLoading(mate.webView, "sam://details?id=some.app");
		AppHost.idle(100);
		assertTrue(alertShowing(mate.getString(R.string.com_install_slideme)));
	}

	@Test
	public void blankPageStepsBack() {
		start();
		visit(WATCH);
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
		AppHost.idle(400);
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void pageAlertBecomesADialog() throws Exception {
		start();
		List<Object> answered = new ArrayList<>();
		Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
		Object onAnswer = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] {receiver},
				(proxy, method, args) -> answered.add(args[0]));
		JsResult result = ReflectionHelpers.callConstructor(JsResult.class, ClassParameter.from(receiver, onAnswer));
		assertTrue(shadowOf(mate.webView).getWebChromeClient().onJsAlert(mate.webView, WATCH, "Hello", result));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(10);
		assertEquals(1, answered.size());
	}
}
