/*
 * Checks which address the main screen's web view loads when it opens, under different saved
 * settings: a pushed link, a desktop fallback time, no network, a new version code, and a launch
 * intent sent to a running screen. Each test writes its preferences through CoreTestBase's prefs
 * before start() or host.open, because the page is chosen when the screen opens.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zendenia.tubemate.AppSettings;

/** Which page the main screen opens with. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends CoreTestBase {

	@Test
	public void pushedLinkOpensOnceThenTheHomePageAgain() {
		// x.link holds an id and a link; once the link has been shown, the id 7 is kept in
		// l_x.link, so the next open goes to the home page.
		prefs.edit().putString("x.link", "7,http://pushed.test/news").commit();
		TubeMate mate = start();
		assertEquals("http://pushed.test/news", mate.webView.getUrl());
		assertEquals(7, prefs.getInt("l_x.link", 0));
		mate = host.open(new Intent(Intent.ACTION_MAIN).setClass(host.app, TubeMate.class));
		assertEquals(HOME, mate.webView.getUrl());
	}

	@Test
	public void desktopFallbackShowsANoticeUntilToldNotTo() {
		// A l_e_my_ts time one hour ahead makes the screen open the desktop site and show a
		// notice.
		prefs.edit().putLong("l_e_my_ts", System.currentTimeMillis() + 3_600_000).commit();
		TubeMate mate = start();
		assertEquals("http://www.youtube.com/?app=desktop&persist_app=1", mate.webView.getUrl());
		Dialog notice = infoDialog();
		((CheckBox) notice.findViewById(R.id.cb_no_again)).setChecked(true);
		notice.findViewById(R.id.btn_infrom_btn1).performClick();
		// Ticking the box before pressing the button stores l_na_w01, and the next open shows no
		// notice.
		assertTrue(prefs.getBoolean("l_na_w01", false));
		host.open(new Intent(Intent.ACTION_MAIN).setClass(host.app, TubeMate.class));
		assertNull(infoDialog());
	}

	@Test
	public void offlineTheBundledPageOpens() {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		host.bindService();
		shadowOf(cm).setActiveNetworkInfo(null);
		TubeMate mate = host.open(new Intent(Intent.ACTION_MAIN).setClass(host.app, TubeMate.class));
		// With no active network, the screen loads the bundled asset page.
		assertEquals("file:///android_asset/index.html", mate.webView.getUrl());
	}

	@Test
	public void aNewVersionStartsAtHomeNotAtTheLastPage() {
		// A stored version code of 610 makes start ignore l_last_url, and the current version is
		// stored afterwards.
		prefs.edit().putInt("l_last_ver_code", 610).putString("l_last_url", "http://m.youtube.com/watch?v=abcdefghijk").commit();
		TubeMate mate = start();
		assertEquals(HOME, mate.webView.getUrl());
		assertEquals(AppSettings.versionNumber, prefs.getInt("l_last_ver_code", 0));
	}

	@Test
	public void launchingAgainKeepsTheOpenPage() {
		TubeMate mate = start();
		mate.loadPage("http://m.youtube.com/watch?v=abcdefghijk");
		// A launch intent delivered to the running screen leaves the page that is already loaded.
		deliver(new Intent(Intent.ACTION_MAIN).setClass(host.app, TubeMate.class));
		assertEquals("http://m.youtube.com/watch?v=abcdefghijk", mate.webView.getUrl());
	}
}
