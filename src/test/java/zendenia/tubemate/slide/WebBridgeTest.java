/*
 * Checks the JavaScript bridges that pages call: "tubemate" in the main browser, with its numbered
 * commands for sharing and titles, and "hoi" in the app's ad pages, for files, prefs and showing
 * or hiding an ad row. Replies go back as javascript: URLs, which the shadow records and
 * lastScript reads.
 */
package zendenia.tubemate.slide;

import static zendenia.tubemate.slide.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import zendenia.tubemate.webbridge.JsBridge;
import zendenia.tubemate.webbridge.JsCallbackBridge;

/** The page bridges: "tubemate" in the browser and "hoi" in the app's own ad pages. */
public class WebBridgeTest extends WebCase {

	/**
	 * The bridge object the page sees under window.tubemate.
	 */
	JsCallbackBridge bridge() {
		return (JsCallbackBridge) shadowOf(mate.webView).getJavascriptInterface("tubemate");
	}

	@Test
	public void shareCommandOffersThePage() {
		start();
		visit(WATCH);
		// Command 1 passes the title; the share text then holds the title, a newline and the short
		// youtu.be link.
		bridge().a(1, new String[] {"My video"});
		AppHost.idle(100);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		String text = ((EditText) shadowOf(share).getView()).getText().toString();
		assertTrue(text, text.contains("My video\nhttp://youtu.be/" + VIDEO));
	}

	@Test
	public void titleCommandFillsTheTitlePrompt() {
		start();
		// A Vimeo page whose request for an mp4 makes the video downloadable without a watch-page
		// parse.
		visit("http://vimeo.com/1234", "http://cdn.vimeo.example/videos/clip-1234.mp4");
		resolved();
		// Row 0 plus Download opens the title prompt, which asks the page through command 2.
		download(0);
		// the prompt asks the page for its title
		assertTrue(lastScript(mate.webView).startsWith("javascript:window.tubemate.a(2, ["));
		// The page's answer comes back as command 2 and fills the prompt.
		bridge().a(2, new String[] {"Page title"});
		AppHost.idle(100);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("Page title", ((EditText) prompt.findViewById(R.id.input_text)).getText().toString());
	}

	/** The web view of the app's ad page (its dialog), once shown. */
	static WebView adPage() {
		// Only a dialog that is showing and holds the ad web view counts; returns null until one
		// appears, which waitFor relies on.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.dlg_ad_webview) != null) {
				return dialog.findViewById(R.id.dlg_ad_webview);
			}
		}
		return null;
	}

	@Test
	public void adPageKeepsItsPrefsAndFilesInItsFolder() {
		// The server's c.jsp answer tells the app to show this promo page at start.
		server.put(server.base() + "/c.jsp", "hapu=promo;http://ads.example/promo.html");
		start();
		waitFor(() -> adPage() != null);
		WebView ad = adPage();
		JsBridge hoi = (JsBridge) shadowOf(ad).getJavascriptInterface("hoi");
		// writeFile reports the result by calling the named JS function with true or false.
		hoi.writeFile("notes/a.txt", "it's\nhere", "saved");
		AppHost.idle(10);
		assertEquals("javascript:saved(true)", lastScript(ad));
		hoi.readFile("notes/a.txt", "got");
		AppHost.idle(10);
		// The text is read back escaped for a single-quoted JS string: the quote becomes \' and
		// the newline \n.
		assertEquals("javascript:got('it\\'s\\nhere')", lastScript(ad));
		// A path climbing out with ../ is refused: the callback gets false and nothing is written
		// above the folder.
		hoi.writeFile("../outside.txt", "x", "saved");
		AppHost.idle(10);
		assertEquals("javascript:saved(false)", lastScript(ad));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "outside.txt").exists());
		// putPref returns true on success, and getPref returns the same string.
		assertTrue(hoi.putPref("seen", "3"));
		assertEquals("3", hoi.getPref("seen"));
	}

	@Test
	public void adRowShowsAndHidesAsItsPageAsks() {
		// These two prefs set up an ad row in the download list; its WebView is read from the
		// adapter's private field.
		prefs.edit().putString("ha.n.m", "row;http://ads.example/row.html;60;D").putString("ha.n.p", "0").commit();
		start();
		WebView ad = ReflectionHelpers.getField(mate.itemAdapter, "webView");
		ViewGroup row = (ViewGroup) mate.itemAdapter.getView(0, null, mate.listView);
		JsBridge hoi = (JsBridge) shadowOf(ad).getJavascriptInterface("hoi");
		hoi.showAd();
		AppHost.idle(10);
		// showAd puts the ad view into the row and makes the row as tall as the banner's second
		// size value.
		assertEquals(ad, row.getChildAt(0));
		assertEquals(mate.adManager.getBannerSize()[1], row.getLayoutParams().height);
		hoi.hideAd();
		AppHost.idle(10);
		// hideAd empties the row and sets its height to 1 rather than 0.
		assertEquals(0, row.getChildCount());
		assertEquals(1, row.getLayoutParams().height);
	}
}
