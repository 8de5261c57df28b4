/*
 * Serves the app's config from FakeServer, set as the t.h server address, with a hapu entry that
 * describes a page house ad. It then starts the app and finds the ad dialog by its web view. The
 * first test checks the filled-in ad address and the show counter in l_ha.f_pg1. The second drives
 * the ad page's WebViewClient to check store links, filtered links and the install check on
 * resume. tearDown stops the server and resets static app state through AppJobsTest.resetStatics.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** Page house ads from the config (hapu): address template, how often, clicks and install check. */
@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {
	final AppHost host = new AppHost();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
	FakeServer server;

	@Before
	public void setUp() throws IOException {
		server = new FakeServer();
		prefs.edit().putString("t.h", server.base()).commit();
		// name; address; click filter; click mode; package it advertises; shown every 2nd time
		server.put(server.base() + "/c.jsp", "hapu=pg1;" + server.base() + "/ad?l^<L>&s^<ASB>&v^<VC>;/go/;D;com.example.tool;2");
	}

	@After
	public void tearDown() {
		server.close();
		AppJobsTest.resetStatics();
	}

	private Dialog adShown() {
		return AppJobsTest.shownDialogWith(R.id.dlg_ad_webview);
	}

	@Test
	public void pageAdFillsItsAddressAndShowsEverySecondStart() {
		host.start();
		AppHost.waitFor(() -> adShown() != null);
		WebView page = adShown().findViewById(R.id.dlg_ad_webview);
		// In the template each ^ becomes = and each placeholder is filled in, giving l=en,
		// s=320x50 and v=620.
		assertEquals(server.base() + "/ad?l=en&s=320x50&v=620", shadowOf(page).getLastLoadedUrl());
		adShown().dismiss();
		host.open(host.tubeMate.getIntent());
		// The counter reaches 2 on the second start, and on that start no ad is shown.
		AppHost.waitFor(() -> prefs.getInt("l_ha.f_pg1", 0) == 2);
		assertNull(adShown());
	}

	@Test
	public void storeLinkIsCheckedForInstallAndFilteredLinkOpensInTheBrowser() {
		TubeMate mate = host.start();
		AppHost.waitFor(() -> adShown() != null);
		Dialog ad = adShown();
		WebView page = ad.findViewById(R.id.dlg_ad_webview);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A store link closes the ad, starts the store intent, and records the ad name and package
		// in l_check_ad_install for a later check.
		client.shouldOverrideUrlLoading(page, "market://details?id=com.example.tool");
		assertFalse(ad.isShowing());
		assertEquals("market://details?id=com.example.tool", shadowOf(mate).getNextStartedActivity().getDataString());
		assertTrue(prefs.getString("l_check_ad_install", "").startsWith("pg1:com.example.tool:"));
		// mode D: a link holding the filter opens in the main browser
		client.shouldOverrideUrlLoading(page, "http://ads.example/go/1");
		assertEquals("http://ads.example/go/1", mate.webView.getUrl());
		PackageInfo tool = new PackageInfo();
		tool.packageName = "com.example.tool";
		shadowOf(host.app.getPackageManager()).installPackage(tool);
		// Once the package is installed, pausing and resuming the screen runs the check and
		// empties l_check_ad_install.
		host.tubeMate.pause().resume();
		AppHost.waitFor(() -> prefs.getString("l_check_ad_install", "x").isEmpty());
	}
}
