/*
 * Drives the settings screen under Robolectric: it changes preferences through their widgets and
 * checks what each change does. The checks cover the app locale and a relaunch of the screen,
 * static flags in AppSettings and TranscriptFetcher, a proxy intent that the main screen must
 * receive before the proxy applies, the pref.ini export, and the pages opened by clickable
 * entries. Each test gets its own AppHost and a FakeServer opened in setUp and closed in tearDown.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Locale;

import zendenia.download.Downloader;
import zendenia.file.FileUtils;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.e.TranscriptFetcher;

/** TubeMatePref's change handlers and the pref.ini it keeps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * A fresh host per test; prefs reads and writes the app's default SharedPreferences directly,
	 * without going through the settings screen.
	 */
	final AppHost host = new AppHost();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
	FakeServer server;

	@Before
	public void setUp() throws IOException {
		// Borrows AppJobsTest's server set up for this host; tearDown closes it.
		server = AppJobsTest.localServer(host);
	}

	@After
	public void tearDown() {
		server.close();
		// maxDownloadThreads is a static that one test sets to 3, so tearDown puts it back to 2
		// before the next test.
		AppSettings.maxDownloadThreads = 2;
	}

	@Test
	public void languageChoiceSwitchesTheAppAndReopensSettings() {
		TubeMatePref pref = AppJobsTest.openSettings(host.start());
		((ListPreference) pref.findPreference("pref_ui_lang")).setValue("pt_BR");
		// The new locale must reach both the app's resource configuration and the JVM default.
		assertEquals(new Locale("pt", "BR"), host.app.getResources().getConfiguration().locale);
		assertEquals(new Locale("pt", "BR"), Locale.getDefault());
		// After a language change the screen starts a new copy of itself and finishes.
		assertEquals(TubeMatePref.class.getName(), shadowOf(pref).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pref.isFinishing());
	}

	@Test
	public void captionAndDownloadChoicesApplyAtOnce() {
		TubeMatePref pref = AppJobsTest.openSettings(host.start());
		((CheckBoxPreference) pref.findPreference("pref_down_cap_asr")).setChecked(true);
		// Checking the ASR box clears skipAsr, so the flag is the inverse of the box.
		assertFalse(TranscriptFetcher.skipAsr);
		((CheckBoxPreference) pref.findPreference("pref_down_cap")).setChecked(false);
		// Unchecking the caption switch disables both caption sub-options at once.
		assertFalse(pref.findPreference("pref_down_cap_l").isEnabled());
		assertFalse(pref.findPreference("pref_down_cap_asr").isEnabled());
		((ListPreference) pref.findPreference(pref.getString(R.string.pref_max_down))).setValue("3");
		// The list value "3" is parsed into the static thread count with no restart.
		assertEquals(3, AppSettings.maxDownloadThreads);
		// Unlike the language choice, these changes keep the screen open.
		assertFalse(pref.isFinishing());
	}

	@Test
	public void proxyChangeReachesTheRunningMainScreen() throws Exception {
		TubeMatePref pref = AppJobsTest.openSettings(host.start());
		// site.example resolves only through the proxy, so this page comes back only if the proxy
		// is in use.
		server.put("http://site.example/page", "via proxy");
		try {
			((EditTextPreference) pref.findPreference("pref_conn_proxy")).setText(server.proxy());
			// Setting the proxy text does not apply it here; it starts an intent with 5 under
			// EXTRA_UID, which the main screen must handle.
			Intent sent = shadowOf(pref).getNextStartedActivity();
			assertEquals(5, sent.getIntExtra(Intent.EXTRA_UID, 0));
			// Handing the intent to the running main screen applies the proxy; idle(100) lets its
			// queued work run before the fetch.
			host.tubeMate.newIntent(sent);
			AppHost.idle(100);
			assertEquals("via proxy", Downloader.create(2).fetch("http://site.example/page").trim());
		} finally {
			// In finally, so a failed assertion cannot leave the proxy set for later tests.
			Downloader.clearProxy();
		}
	}

	@Test
	public void prefIniLeavesOutLocalKeysAndMarksFolders() {
		// One folder key, one local counter and one plain boolean, so each export rule shows up
		// once.
		prefs.edit().putString("pref_folder", "/x/Video").putInt("l_count", 3).putBoolean("pref_https", true).commit();
		TubeMatePref.saveSettingsFile(prefs);
		String ini = FileUtils.readText(AppSettings.storageRoot + "/.tubemate/pref.ini");
		// Folder keys are written under a "_fixed" suffix; plain keys keep their names, and
		// l_count is left out.
		assertTrue(ini.contains("pref_folder_fixed=/x/Video\n"));
		assertTrue(ini.contains("pref_https=true\n"));
		assertFalse(ini.contains("l_count"));
	}

	@Test
	public void proxyWithoutPortIsDroppedAndConnectionsGoDirect() throws Exception {
		// Starts from a working host:port value so the test can show it being removed.
		prefs.edit().putString("pref_conn_proxy", "127.0.0.1:1").commit();
		TubeMatePref pref = AppJobsTest.openSettings(host.start());
		((EditTextPreference) pref.findPreference("pref_conn_proxy")).setText("127.0.0.1");
		host.tubeMate.newIntent(shadowOf(pref).getNextStartedActivity());
		AppHost.idle(100);
		// A proxy without ":port" is deleted from prefs rather than kept, and http.proxyHost ends
		// up unset.
		assertFalse(prefs.contains("pref_conn_proxy"));
		assertNull(System.getProperty("http.proxyHost"));
		server.put(server.base() + "/page", "direct");
		// With no proxy, a request to the server's own address goes through directly.
		assertEquals("direct", Downloader.create(2).fetch(server.base() + "/page").trim());
	}

	@Test
	public void translationAppInfoAndWizardEntriesOpenTheirPages() {
		// tm2.ttp sets the base of the translation page, here pointed at the server.
		prefs.edit().putString("tm2.ttp", server.base() + "/t3/").commit();
		TubeMatePref pref = AppJobsTest.openSettings(host.start());
		// Clicks all three entries in turn; only the translation entry opens a dialog, and the
		// other two start activities that are checked after the loop.
		for (String key : new String[] { "pref_ui_translate", "pref_fix_default", "pref_fix_wizard" }) {
			Preference p = pref.findPreference(key);
			p.getOnPreferenceClickListener().onPreferenceClick(p);
			if (key.equals("pref_ui_translate")) {
				Dialog page = AppJobsTest.shownDialogWith(R.id.dlg_ad_webview);
				// The page URL is the base plus ?l= and the language of AppSettings.localeDefault.
				assertEquals(server.base() + "/t3/?l=" + AppSettings.localeDefault.getLanguage(),
						((WebView) page.findViewById(R.id.dlg_ad_webview)).getUrl());
				// The OK button must close the dialog and clear pref.adWebView.
				page.findViewById(R.id.btn_infrom_ok).performClick();
				AppHost.idle(10);
				assertFalse(page.isShowing());
				assertNull(pref.adWebView);
			}
		}
		Intent wizard = shadowOf(pref).getNextStartedActivity();
		assertEquals(SetupWizard.class.getName(), wizard.getComponent().getClassName());
		assertTrue(wizard.getBooleanExtra("pref", false));
		Intent details = shadowOf(pref).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:" + host.app.getPackageName(), details.getDataString());
		// Opening the wizard or app details also finishes the settings screen.
		assertTrue(pref.isFinishing());
	}

	@Test
	@Config(shadows = PageWebViewShadow.class)
	public void backKeyInThePageDialogStepsBackOnce() {
		prefs.edit().putString("tm2.ttp", server.base() + "/t3/").commit();
		TubeMatePref pref = AppJobsTest.openSettings(host.start());
		Preference p = pref.findPreference("pref_ui_translate");
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		Dialog page = AppJobsTest.shownDialogWith(R.id.dlg_ad_webview);
		// Two loads give a history of a then b.
		pref.adWebView.loadUrl(server.base() + "/t3/a");
		pref.adWebView.loadUrl(server.base() + "/t3/b");
		// A full back press needs both the down and the up event.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back goes one page back inside the dialog and leaves the dialog open, instead of closing
		// it.
		assertEquals(server.base() + "/t3/a", pref.adWebView.getUrl());
		assertTrue(page.isShowing());
	}
}
