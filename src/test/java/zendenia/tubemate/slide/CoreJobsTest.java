/*
 * Runs each core job from the app's start: first launch through the terms, release notes and setup
 * wizard, then settings restore and remote config, the home page, search, the options menu and URL
 * panel, sharing, exiting and the idle timeout. CoreTestBase points the config key t.h at a
 * FakeServer and provides the gestures (launch, start, key, menu, click, deliver). Each gesture
 * acts and then idles the looper so posted work runs before the asserts. Results are read from
 * SharedPreferences, the WebView's URL, the shadow-recorded intents and the latest dialogs.
 */
package zendenia.tubemate.slide;

import static zendenia.tubemate.slide.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import zendenia.download.Downloader;
import zendenia.tubemate.webbridge.JsCallbackBridge;
import zendenia.tubemate.AppSettings;
import zendenia.ui.hscroll.HScrollView;

/** One test per job of the core area, each from the app's start as a user or the system drives it. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest extends CoreTestBase {

	@Test
	public void launchGoesThroughTermsReleaseNotesAndWizardToHome() {
		host.bindService();
		ActivityController<Main> main = launch(launcher());
		// The title view ends with a space and AppSettings.appVersionName, and the build view
		// reads "build_" followed by versionNumber.
		assertTrue(((TextView) main.get().findViewById(R.id.title)).getText().toString().endsWith(" " + AppSettings.appVersionName));
		assertEquals("build_" + AppSettings.versionNumber, ((TextView) main.get().findViewById(R.id.build)).getText().toString());
		WebView notes = main.get().findViewById(R.id.welcome_wv);
		// agreeAndCloseNotes presses the terms alert's positive button, reports the notes page as
		// loaded, taps close and returns the start-for-result request. The notes WebView is
		// fetched beforehand so its last URL can still be read afterwards.
		ShadowActivity.IntentForResult wizard = agreeAndCloseNotes(main.get());
		assertTrue(shadowOf(notes).getLastLoadedUrl().startsWith("https://releases.example/rel.jsp?l="));
		assertEquals(SetupWizard.class.getName(), wizard.intent.getComponent().getClassName());
		// Feeding RESULT_OK back as the wizard's result makes Main start the next activity and
		// finish.
		shadowOf(main.get()).receiveResult(wizard.intent, Activity.RESULT_OK, null);
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertTrue(main.get().isFinishing());
		TubeMate mate = host.open(next);
		assertEquals(Intent.ACTION_MAIN, mate.getIntent().getAction());
		assertEquals(HOME, mate.webView.getUrl());
		assertTrue(prefs.getBoolean("l_tm.isu", false));
		// A second launch shows an alert whose positive button goes straight to TubeMate, with no
		// new wizard request.
		Main again = launch(launcher()).get(); // the wizard runs once
		click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(TubeMate.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wizardPagesSaveFastModeAndFinish() {
		ShadowActivity.IntentForResult started = agreeAndCloseNotes(launch(launcher()).get());
		// Builds the wizard from the very intent Main requested, so it receives the same extras.
		SetupWizard wizard = Robolectric.buildActivity(SetupWizard.class, started.intent).setup().get();
		Button prev = wizard.findViewById(R.id.btn_prev);
		Button next = wizard.findViewById(R.id.btn_next);
		// Page trace: on page 0 prev is disabled. Next goes to 1, prev returns to 0, and two nexts
		// reach page 2, where the fast-mode box is unchecked. Next to page 3 stores the choice,
		// and the final next finishes with RESULT_OK.
		assertFalse(prev.isEnabled());
		next.performClick();
		assertTrue(prev.isEnabled());
		prev.performClick();
		assertFalse(prev.isEnabled());
		next.performClick();
		next.performClick();
		((CheckBox) wizard.findViewById(R.id.setup_wizard_fastmode_cb)).setChecked(false);
		next.performClick();
		// The default passed to getBoolean is true, so only a written false passes.
		assertFalse(prefs.getBoolean("pref_down_fast", true));
		wizard.findViewById(R.id.setup_wizard_btn_pref).performClick();
		assertEquals(TubeMatePref.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
		next.performClick();
		assertTrue(wizard.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
	}

	@Test
	public void startRestoresSavedSettingsAppliesProxyAndLoadsConfig() {
		// The config body is one line of key=value pairs joined by "|". The app fetches it from
		// t.h plus "/c.jsp" through the FakeServer proxy set in pref_conn_proxy.
		server.put("http://config.test/c.jsp", "tm.tr.l=F|t.a=9.9\n");
		prefs.edit().remove("t.h").putString("pref_storage_mp3_", AppSettings.storageRoot + "/Music")
				.putString("pref_folder", "/mnt/other/Video").putBoolean("pref_https", true).commit();
		// Saves the settings file before prefs are cleared on the next line, so the mp3 folder and
		// https values asserted below can only come back from that file.
		TubeMatePref.saveSettingsFile(prefs); // the copy on the storage that outlives a reinstall
		prefs.edit().clear().putString("pref_conn_proxy", server.proxy()).putString("t.h", "http://config.test").commit();
		TubeMate mate = start();
		waitFor(() -> "9.9".equals(prefs.getString("t.a", null)));
		assertEquals(AppSettings.storageRoot + "/Music", prefs.getString("pref_storage_mp3_", null));
		assertTrue(prefs.getBoolean("pref_https", false));
		// /mnt/other/Video is replaced by storageRoot + "/Video", and a toast starting with
		// com_warn_kitkat_folder is shown.
		assertEquals(AppSettings.storageRoot + "/Video", prefs.getString("pref_folder", null)); // not writable
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(mate.getString(R.string.com_warn_kitkat_folder)));
		assertEquals(mate.webView.getSettings().getUserAgentString(), Downloader.defaultUserAgent);
	}

	@Test
	public void homePageIsTheLastUrlOfTheSameVersion() {
		// A stored l_last_ver_code equal to the current versionNumber makes the start load
		// l_last_url instead of HOME.
		prefs.edit().putInt("l_last_ver_code", AppSettings.versionNumber)
				.putString("l_last_url", "http://m.youtube.com/watch?v=abcdefghijk").commit();
		TubeMate mate = start();
		assertEquals("http://m.youtube.com/watch?v=abcdefghijk", mate.webView.getUrl());
	}

	@Test
	public void typedSearchLoadsResultsAndIsRemembered() {
		TubeMate mate = start();
		deliver(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cats"));
		assertEquals("http://m.youtube.com/#/results?q=cats", mate.webView.getUrl());
		Uri recent = Uri.parse("content://" + host.app.getString(R.string.suggestion_authorities) + "/search_suggest_query");
		// Polls the suggestion provider until its first row's query column reads "cats". The test
		// does not assume the search is stored by the time the URL is loaded.
		waitFor(() -> {
			try (Cursor c = host.app.getContentResolver().query(recent, null, null, new String[] {""}, null)) {
				return c.moveToFirst() && "cats".equals(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
			}
		});
	}

	@Test
	public void optionsMenuOpensDownloadsWhereItOffersListEntries() {
		TubeMate mate = start();
		menu(mate, R.string.w_downloads);
		// Page 1 of the HScrollView is the download list. With that page current, MENU shows a
		// grid whose sixth entry (index 5) is com_pause_all.
		assertEquals(1, HScrollView.getCurrentPage());
		key(mate, KeyEvent.KEYCODE_MENU);
		GridView grid = mate.findViewById(R.id.main_toolbar_menu);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(mate.getString(R.string.com_pause_all), ((ToolbarGridItem) grid.getAdapter().getItem(5)).text);
	}

	@Test
	public void urlPanelLoadsTypedAddressAndKeepsIt() {
		TubeMate mate = start();
		mate.findViewById(R.id.title_ic_drawer).performClick();
		AppHost.idle(500);
		EditText input = mate.findViewById(R.id.main_url_et);
		input.setText("example.org/page");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppHost.idle(1000);
		assertEquals("http://example.org/page", mate.webView.getUrl());
		assertEquals(0, ((ViewGroup) mate.findViewById(R.id.main_overlay_url)).getChildCount());
		host.tubeMate.pause().stop().destroy();
		assertEquals("http://example.org/page|", prefs.getString("l_url_list", null));
	}

	@Test
	public void shareVideoAsksThePageForItsTitleAndSendsTheLink() {
		TubeMate mate = start();
		String page = "http://www.metacafe.com/watch/1/clip/";
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
		// The page-side interface is registered on the WebView under "tubemate". Calling a(0,
		// [url, title]) does what the page script does when it finds a video.
		JsCallbackBridge script = (JsCallbackBridge) shadowOf(mate.webView).getJavascriptInterface("tubemate");
		script.a(0, new String[] {"http://media.test/videos/clip-0001.mp4", "Clip"}); // the page script found a video
		AppHost.idle(100);
		menu(mate, R.string.w_share);
		shadowOf(latestAlert()).clickOnItem(0);
		AppHost.idle(10);
		// Choosing the first share entry makes the app load a javascript: URL that calls a(1, ...)
		// to ask the page for its title. The test answers with a(1, ["Clip"]).
		assertTrue(mate.webView.getUrl().startsWith("javascript:window.tubemate.a(1,"));
		script.a(1, new String[] {"Clip"});
		AppHost.idle(10);
		click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		// The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, so the send intent is
		// read from there.
		Intent send = shadowOf(mate).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(page));
	}

	@Test
	public void exitWhileDownloadingCancelsAllAndLeaves() {
		// backWhileDownloading serves 2,000,000 bytes at speed limit "1", so the download is still
		// running when two Back presses (the first past the first-run help) raise com_ask_bf_exit.
		TubeMate mate = backWhileDownloading();
		// The service is read before the activity finishes so the cancellation can still be polled
		// afterwards.
		DownloadService service = mate.downloadService;
		assertEquals(mate.getString(R.string.com_ask_bf_exit), shadowOf(latestAlert()).getMessage().toString());
		click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(mate.isFinishing());
		waitFor(() -> !service.isDownloading());
	}

	@Test
	public void stopSavesLastUrlAndBlanksThePageAfterFourMinutes() {
		TubeMate mate = start();
		// Robolectric's WebView loads nothing, so the history entry is pushed by hand for stop to
		// find as the last URL.
		shadowOf(mate.webView).pushEntryToHistory(HOME); // as the engine does on a page load
		host.tubeMate.pause().stop();
		assertEquals(HOME, prefs.getString("l_last_url", null));
		// After 239,000 ms the page is still HOME. Another 2,000 ms (241,000 in all, past 240,000
		// ms = four minutes) leaves it at about:blank.
		AppHost.idle(239_000);
		assertEquals(HOME, mate.webView.getUrl());
		AppHost.idle(2_000);
		assertEquals("about:blank", mate.webView.getUrl());
		// With about:blank as the current entry, the restart reloads HOME.
		shadowOf(mate.webView).pushEntryToHistory("about:blank");
		host.tubeMate.restart().start().resume();
		assertEquals(HOME, mate.webView.getUrl());
	}
}
