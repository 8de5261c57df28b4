/*
 * Runs app-wide jobs under Robolectric, most tests booting through AppHost as a user would from
 * the launcher. setUp points the app's config host preference at a fresh FakeServer before
 * anything starts, and tearDown closes it and puts back the AppSettings statics that tests here
 * change, since statics live on between tests in one JVM. Helpers feed App fake crashes with
 * chosen stack frames, rerun App.onCreate as a new process would, swap ACRA's private statics by
 * reflection, and open the settings screen through the options menu. Tests then drive screens and
 * server replies and check prefs, files, statics and started intents.
 */
package zendenia.tubemate.slide;

import static zendenia.tubemate.slide.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import zendenia.file.FileUtils;
import zendenia.tubemate.AnalyticsTracker;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.dialog.FolderChooserDialog;
import zendenia.util.AppUtils;

/** One test per job of the app area, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	final AppHost host = new AppHost();
	/**
	 * The default preferences of the same Application the host starts, so values written here
	 * before a start are what the app reads.
	 */
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
	FakeServer server;

	@Before
	public void setUp() throws IOException {
		// Must run before any host.start, so the app's first config request already goes to the
		// local server.
		server = localServer(host);
	}

	/** A FakeServer the app's config requests go to, so no start asks the server named in the code. */
	static FakeServer localServer(AppHost host) throws IOException {
		FakeServer server = new FakeServer();
		// commit rather than apply, so the value is written before this returns and before the app
		// reads it.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("t.h", server.base()).commit();
		return server;
	}

	@After
	public void tearDown() {
		server.close();
		// Runs after the server closes; each value here matches what a test in this file may
		// overwrite, such as connectTimeoutMs 2500 or playOnPage false.
		resetStatics();
	}

	/** App settings that outlive a test in this JVM. */
	static void resetStatics() {
		AppSettings.connectTimeoutMs = 3000;
		AppSettings.readTimeoutMs = 1500;
		AppSettings.converterPackage = "com.valrolin.mediaconverter";
		AppSettings.preferenceFixApplied = false;
		AppSettings.playOnPage = true;
	}

	/** Runs the main looper until done holds, for at most 10 s. */

	/** Hands App a crash whose stack holds the given "class#method" frames, top first. */
	static void crash(App app, Throwable e, String... frames) {
		StackTraceElement[] stack = new StackTraceElement[frames.length];
		// Each frame is split on '#', e.g. "org.apache.http.Headers#check" gives class
		// org.apache.http.Headers and method check; a frame without '#' throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < frames.length; i++) {
			String[] cm = frames[i].split("#");
			// Index 0 is the top of the stack; file name and line are fixed filler.
			stack[i] = new StackTraceElement(cm[0], cm[1], "F.java", 1);
		}
		e.setStackTrace(stack);
		// ACRA would end the process in DIALOG mode; with it off the crash stops after the app
		ErrorReporter acra = ACRA.getErrorReporter();
		acra.setEnabled(false);
		try {
			// The re-enable sits in finally, so a throwing handler still leaves ACRA on for later
			// tests.
			app.uncaughtException(Thread.currentThread(), e);
		} finally {
			acra.setEnabled(true);
		}
	}

	/** The next process start with the saved settings. ACRA.init acts once per JVM, so its handler is put first by hand. */
	static void restart(App app) {
		Thread.setDefaultUncaughtExceptionHandler(ACRA.getErrorReporter());
		app.onCreate();
	}

	/** Puts the given ACRA statics in place (null: as in a new process before ACRA.init) and returns the old ones. */
	static Object[] swapAcra(Object[] state) throws ReflectiveOperationException {
		// The five ACRA statics read and written in one pass; a non-null state must list their
		// values in this same order, as the returned array does.
		String[] names = { "mApplication", "mReportsCrashes", "errorReporterSingleton", "mPrefListener", "configProxy" };
		Object[] old = new Object[names.length];
		for (int i = 0; i < names.length; i++) {
			Field f = ACRA.class.getDeclaredField(names[i]);
			f.setAccessible(true);
			old[i] = f.get(null);
			// Old value is read before the new one is set, so passing the result back restores the
			// earlier state exactly.
			f.set(null, state == null ? null : state[i]);
		}
		return old;
	}

	/** Toolbar "More" → Preferences, as the user opens the settings. */
	static TubeMatePref openSettings(TubeMate mate) {
		mate.optionsMenu.show();
		GridView grid = mate.optionsMenu.menuGrid;
		// Scans every menu entry and clicks each one whose adapter id is 4; none found leaves no
		// started activity.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItemId(i) == 4) {
				grid.performItemClick(null, i, 4);
			}
		}
		// Robolectric only records the started intent, so the settings activity is built from it
		// by hand.
		Intent it = shadowOf(mate).getNextStartedActivity();
		return Robolectric.buildActivity(TubeMatePref.class, it).setup().get();
	}

	/** The last dialog on screen that holds the view. */
	static Dialog shownDialogWith(int viewId) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Later matches overwrite earlier ones, so the last shown dialog still on screen wins;
			// no match gives null, which waitFor callers poll on.
			if (d.isShowing() && d.findViewById(viewId) != null) {
				found = d;
			}
		}
		return found;
	}

	@Test
	@Config(qualifiers = "nb")
	public void startUpSetsLanguageCrashReportsSettingsAndAnalytics() {
		host.start();
		// a device in "nb" gets the app's "no" texts
		assertEquals("no", AppSettings.localeDefault.getLanguage());
		assertEquals("no", host.app.getResources().getConfiguration().locale.getLanguage());
		// the user switches the device to French: the system updates resources, then tells App
		RuntimeEnvironment.setQualifiers("+fr");
		// The new configuration carries "fr", yet the check after it shows App keeps its "no"
		// locale.
		host.app.onConfigurationChanged(new Configuration(host.app.getResources().getConfiguration()));
		assertEquals("no", host.app.getResources().getConfiguration().locale.getLanguage());
		assertEquals("default", AppSettings.marketName);
		assertEquals("2.2.6", AppSettings.appVersionName);
		assertSame(host.app, Thread.getDefaultUncaughtExceptionHandler());
		assertNotNull(AnalyticsTracker.getInstance());
		// The form URI is saved and put back in finally, so the custom one set by the restart does
		// not reach later tests.
		String formUri = ACRA.getConfig().formUri();
		try {
			prefs.edit().putString("en.cr.u", server.base() + "/report").commit();
			restart((App) host.app);
			assertEquals(server.base() + "/report", ACRA.getConfig().formUri());
		} finally {
			ACRA.getConfig().setFormUri(formUri);
		}
	}

	@Test
	public void startUpWithCrashReportsOffLeavesAcraUnstarted() throws Exception {
		// Reports are switched off while a report URL is set, so the check shows the off switch
		// wins.
		prefs.edit().putBoolean("en.cr", false).putString("en.cr.u", server.base() + "/report").commit();
		// null puts ACRA back to its state before init; the returned array restores it in finally.
		Object[] acra = swapAcra(null);
		boolean debug = AnalyticsTracker.analyticsDebug;
		AnalyticsTracker.analyticsDebug = false;
		try {
			host.app.onCreate();
			// ACRA was never initialised by onCreate, so asking for its reporter throws.
			assertThrows(IllegalStateException.class, ACRA::getErrorReporter);
			assertFalse(AnalyticsTracker.analyticsDebug);
		} finally {
			swapAcra(acra);
			AnalyticsTracker.analyticsDebug = debug;
		}
	}

	@Test
	public void adCrashBlocksTheNetworkAndHostCrashSwitchesToDesktopSite() {
		App app = (App) host.app;
		// A crash with an ad banner frame on top, then one with the empty Host header message;
		// both happen before any start.
		crash(app, new IllegalStateException(), "com.inmobi.ads.BannerView#draw");
		crash(app, new IllegalArgumentException("Null or empty value for header \"Host\""), "org.apache.http.Headers#check");
		assertEquals("inmobi;", prefs.getString("l_bl_ad", ""));
		// Time left on the block: it must fall in (29, 30] minutes, e.g. set to now plus 1,800,000
		// ms, minus the few ms the test has run.
		long left = prefs.getLong("l_bl_adt", 0) - System.currentTimeMillis();
		assertTrue(left > 29 * 60000 && left <= 30 * 60000);

		TubeMate mate = host.start();
		// The blocked network's tag is absent from the ad trail after start.
		assertFalse(app.trail.toString().contains("inm"));
		assertTrue(app.trail.toString().contains("Cmdo:"));
		// The Host header crash makes the start page the desktop site.
		assertEquals("http://www.youtube.com/?app=desktop&persist_app=1", mate.webView.getUrl());
	}

	@Test
	public void bannerShowsAfterPageLoadTriesEachNetworkAndHidesWhileLoading() {
		TubeMate mate = host.start();
		App app = (App) host.app;
		View banner = mate.findViewById(R.id.main_ad_layout);
		WebChromeClient chrome = shadowOf(mate.webView).getWebChromeClient();
		chrome.onProgressChanged(mate.webView, 100);
		// After the page reports 100 %, the banner shows once connectTimeoutMs has passed on the
		// looper.
		AppHost.idle(AppSettings.connectTimeoutMs);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// every network answers "no ad", so each is asked in turn
		waitFor(() -> app.trail.toString().contains("Rlsm:"));
		assertTrue(app.trail.toString().contains("Rmdo:Rmob:Radm:Radl:Rmop:Rmme:Rlsm:"));
		// A new load at 30 % hides the banner again.
		chrome.onProgressChanged(mate.webView, 30);
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void playbackActionRunsWhenNoInterstitialIsDue() {
		TubeMate mate = host.start();
		boolean[] ran = { false };
		// Nothing is due, so the action runs inside showAd itself; the flag is checked right after
		// with no idling.
		mate.adManager.showAd(() -> ran[0] = true);
		assertTrue(ran[0]);
	}

	@Test
	public void houseAdFromConfigIsDownloadedShownAndCanBeTurnedOff() throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// A one-entry zip built in memory, served at /ad1.zip and named by the config reply's ad
		// line.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("index.html"));
			out.write("<html>ad</html>".getBytes(StandardCharsets.UTF_8));
		}
		server.put(server.base() + "/ad1.zip", zip.toByteArray());
		server.put(server.base() + "/c.jsp", "hamd=ad1;" + server.base() + "/ad1.zip");
		host.start();
		waitFor(() -> shownDialogWith(R.id.dlg_ad_webview) != null);
		// The zip is unpacked under storageRoot/.tubemate/ad/ad1 before the dialog shows.
		File folder = new File(AppSettings.storageRoot + "/.tubemate/ad/ad1");
		assertTrue(new File(folder, "index.html").isFile());
		Dialog ad = shownDialogWith(R.id.dlg_ad_webview);
		((CheckBox) ad.findViewById(R.id.cb_no_again)).setChecked(true);
		ad.findViewById(R.id.btn_infrom_ok).performClick();
		assertFalse(ad.isShowing());
		assertTrue(prefs.getBoolean("l_nomore_ad1", false));
		// Ticking "no again" before OK saves the per-ad flag and deletes the unpacked folder.
		assertFalse(folder.exists());
	}

	@Test
	public void changedSettingIsSavedToPrefIniAndSentToMainScreen() {
		TubeMate mate = host.start();
		TubeMatePref pref = openSettings(mate);
		((CheckBoxPreference) pref.findPreference("pref_scrollbutton")).setChecked(false);
		// The change is written to pref.ini as a key=value line ending in a newline.
		assertTrue(FileUtils.readText(AppSettings.storageRoot + "/.tubemate/pref.ini").contains("pref_scrollbutton=false\n"));
		Intent sent = shadowOf(pref).getNextStartedActivity();
		assertEquals("tm.C", sent.getAction());
		// The settings screen sends its change to the main screen as action tm.C with EXTRA_UID 8,
		// then finishes.
		assertEquals(8, sent.getIntExtra(Intent.EXTRA_UID, 0));
		assertTrue(pref.isFinishing());
	}

	@Test
	public void firstRunRestoresSettingsFromPrefIni() throws IOException {
		String folder = AppSettings.storageRoot + "/Clips";
		// pref.ini exists before the first start; its pref_folder_fixed line lands in pref_folder
		// and string values stay strings, e.g. "3".
		FileUtils.writeText(AppSettings.storageRoot + "/.tubemate/pref.ini",
				"pref_folder_fixed=" + folder + "\npref_play_on_page=false\npref_down_conn_wifi=3\n");
		host.start();
		assertEquals(folder, prefs.getString("pref_folder", null));
		assertEquals("3", prefs.getString("pref_down_conn_wifi", null));
		assertFalse(AppSettings.playOnPage);
	}

	@Test
	public void folderChooserMakesNewFolderAndRelaunchesMainScreen() {
		TubeMatePref pref = openSettings(host.start());
		Preference folder = pref.findPreference("pref_folder");
		folder.getOnPreferenceClickListener().onPreferenceClick(folder);
		FolderChooserDialog chooser = (FolderChooserDialog) ShadowDialog.getLatestDialog();
		// Path: folder preference, chooser, new folder, text input typed "Clips", submit, then
		// chooser submit.
		chooser.findViewById(R.id.folderchooser_folderchooser_new_folder).performClick();
		TextInputDialog input = (TextInputDialog) ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.input_text)).setText("Clips");
		input.findViewById(R.id.w_submit).performClick();
		chooser.findViewById(R.id.folderchooser_submit).performClick();
		AppHost.idle(10);
		// The chooser was in storageRoot/Video when the folder was made, so the new folder is
		// Video/Clips.
		String chosen = AppSettings.storageRoot + "/Video/Clips";
		assertTrue(new File(chosen).isDirectory());
		assertEquals(chosen, prefs.getString("pref_folder", null));
		Intent sent = shadowOf(pref).getNextStartedActivity();
		// This change reaches the main screen with EXTRA_UID 10 and a message naming the chosen
		// folder.
		assertEquals(10, sent.getIntExtra(Intent.EXTRA_UID, 0));
		assertTrue(sent.getStringExtra("msg").contains(chosen));
	}

	@Test
	public void configIsReadIntoSettingsOncePerHour() {
		// Entries are split by '|' and by newline; '^' in a value becomes '=' (a^b gives "a=b")
		// and "true" is stored as a boolean.
		server.put(server.base() + "/c.jsp", "tm.ad.de=2500|tm.mc.p=com.example.conv\nk.eq=a^b|k.on=true");
		host.start();
		waitFor(() -> "com.example.conv".equals(AppSettings.converterPackage));
		// The tm.ad.de entry set the connect timeout to 2500 ms.
		assertEquals(2500, AppSettings.connectTimeoutMs);
		assertEquals("a=b", prefs.getString("k.eq", null));
		assertTrue(prefs.getBoolean("k.on", false));
		// Cleared so the second open must set it again from the saved config while the server
		// still counts one request.
		AppSettings.converterPackage = null;
		host.open(new Intent(host.app, TubeMate.class));
		waitFor(() -> "com.example.conv".equals(AppSettings.converterPackage));
		assertEquals(1, server.count("/c.jsp?"));
	}

	@Test
	public void configReplyWithABadLineIsDroppedWholeAndAskedForAgain() throws InterruptedException {
		// The last entry has no '=', so no entry of the reply is stored, not even the valid ones
		// before it.
		server.put(server.base() + "/c.jsp", "k.on=true|tm.mc.p=com.example.conv|junk");
		host.start();
		waitFor(() -> server.count("/c.jsp?") == 1);
		// Joins every config loader thread for up to 10 s each, so the prefs check runs after they
		// end.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof ConfigLoadThread) {
				t.join(10000);
			}
		}
		// No expiry key was saved either, so the next open of the main screen asks the server
		// again.
		assertFalse(prefs.contains("k.on") || prefs.contains("tm.mc.p") || prefs.contains("l_cfg_exp"));
		host.open(new Intent(host.app, TubeMate.class));
		waitFor(() -> server.count("/c.jsp?") == 2);
	}

	@Test
	public void upgradeFlagShowsVersionAndNotesAndYesOpensTheSite() {
		// The Java escape leaves backslash-n in the reply; the dialog must show it as a real line
		// break.
		server.put(server.base() + "/c.jsp", "t.u=true|t.a=3.0.1|t.r=Faster\\nSmaller");
		TubeMate mate = host.start();
		waitFor(() -> shownDialogWith(R.id.tv_infrom) != null);
		Dialog dialog = shownDialogWith(R.id.tv_infrom);
		String text = ((TextView) dialog.findViewById(R.id.tv_infrom)).getText().toString();
		assertTrue(text, text.contains("3.0.1") && text.contains("Faster\nSmaller"));
		dialog.findViewById(R.id.btn_infrom_btn1).performClick();
		AppHost.idle(100);
		// The yes button loads AppSettings.serverHost in the web view.
		assertEquals(AppSettings.serverHost, mate.webView.getUrl());
	}

	@Test
	public void converterReinstallNoticeOpensTheConverterStorePage() {
		// The stored value -3 plus a restart makes the next start show the converter reinstall
		// notice.
		prefs.edit().putInt("l_ffmpf", -3).commit();
		restart((App) host.app);
		TubeMate mate = host.start();
		Dialog notice = shownDialogWith(R.id.tv_infrom);
		assertEquals(host.app.getString(R.string.com_reinstall_converter),
				((TextView) notice.findViewById(R.id.tv_infrom)).getText().toString());
		notice.findViewById(R.id.btn_infrom_btn1).performClick();
		assertEquals(Uri.parse("market://details?id=" + AppSettings.converterPackage),
				shadowOf(mate).getNextStartedActivity().getData());
		// Opening the store page resets the stored value to 0.
		assertEquals(0, prefs.getInt("l_ffmpf", -3));
	}

	@Test
	public void trackingFlagsComeFromConfigAndAppEventsReachCrashReportData() {
		server.put(server.base() + "/c.jsp", "tm.tr.l=AM");
		host.start();
		// The config value "AM" must end as flags 0x21 in the tracker.
		waitFor(() -> AnalyticsTracker.getInstance().trackFlags == 0x21);
		// Removed first, so the later non-null value proves the pause wrote it.
		ACRA.getErrorReporter().removeCustomData("onPause");
		host.tubeMate.pause();
		assertNotNull(ACRA.getErrorReporter().getCustomData("onPause"));
	}

	@Test
	public void expiredCountryIsSentWithConfigAndRefreshedForADay() {
		// An expiry of 1 ms past the epoch is long over, so the stored country goes with the next
		// config request.
		prefs.edit().putString("l_country", "FR").putLong("l_country_exp", 1).commit();
		host.start();
		waitFor(() -> server.count("&c=FR&") == 1);
		// After the request the expiry is pushed more than 23 hours ahead and the country becomes
		// the device's code.
		waitFor(() -> prefs.getLong("l_country_exp", 0) > System.currentTimeMillis() + 23 * 3600000L);
		assertEquals(AppUtils.getCountryCode(host.app), prefs.getString("l_country", null));
	}

	@Test
	public void oldAndFakePackagesAreListedForUninstallAndOldFilesMoved() throws IOException {
		PackageInfo old = new PackageInfo();
		old.packageName = "zendenia.tubemate.home";
		old.versionName = "1.0";
		shadowOf(host.app.getPackageManager()).installPackage(old);
		PackageInfo fake = new PackageInfo();
		fake.packageName = "me.uetbx";
		shadowOf(host.app.getPackageManager()).installPackage(fake);
		FileUtils.writeText(AppSettings.appDataDir + "/a.inf", "Title\nline2\nline3\n");
		FileUtils.writeText(AppSettings.appDataDir + "/a.jpg", "jpg");
		VersionChecker checker = Robolectric.buildActivity(VersionChecker.class).setup().get();
		ListView list = checker.findViewById(R.id.setup_wizard_checkold_list);
		assertEquals(2, list.getAdapter().getCount());
		// The fake package is listed second, with its suffix; the old app is first.
		assertEquals("me.uetbx (Fake!!)", list.getAdapter().getItem(1));
		checker.findViewById(R.id.checkold_uninstall_btn).performClick();
		// One uninstall tap starts a delete intent per listed package: the fake one first, then
		// the old app.
		Intent delete = shadowOf(checker).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:me.uetbx", delete.getDataString());
		assertEquals("package:zendenia.tubemate.home", shadowOf(checker).getNextStartedActivity().getDataString());
		// its worker moves the old .inf/.jpg pairs into inf/ and img/
		waitFor(() -> new File(AppSettings.imageDir + "/Title.jpg").isFile());
		// The .jpg is renamed after the first line of its .inf ("Title"), and the moved .inf gains
		// a leading "1" line.
		assertEquals("1\nTitle\nline2\nline3\n", FileUtils.readText(AppSettings.appDataDir + "/inf/a.inf"));
	}

	@Test
	public void apkLinkIsDownloadedAndHandedToTheInstaller() {
		server.put(server.base() + "/tool.apk", "APK-BYTES");
		TubeMate mate = host.start();
		// Drains intents started during startup, so the next one seen is the installer.
		while (shadowOf(mate).getNextStartedActivity() != null) {
		}
		// The length 9 matches the 9 bytes of "APK-BYTES" served for the link.
		shadowOf(mate.webView).getDownloadListener().onDownloadStart(server.base() + "/tool.apk", "UA", null,
				"application/vnd.android.package-archive", 9);
		waitFor(() -> shadowOf(mate).peekNextStartedActivity() != null);
		Intent install = shadowOf(mate).getNextStartedActivity();
		// The download is saved under storageRoot/Download with the link's file name.
		File apk = new File(AppSettings.storageRoot + "/Download/tool.apk");
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("APK-BYTES", FileUtils.readText(apk.getPath()));
	}
}
