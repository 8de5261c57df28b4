package zendenia.tubemate.slide;

import static zendenia.tubemate.slide.AppHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import zendenia.download.Downloader;
import zendenia.download.ProxyConfig;
import zendenia.tubemate.downloads.VideoInfo;

/** Shared setup of the core tests: the app's config server is a FakeServer; user gestures. */
abstract class CoreTestBase {
	static final String HOME = "http://m.youtube.com/?app=m&persist_app=1";
	final AppHost host = new AppHost();
	FakeServer server;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer();
		prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
		prefs.edit().putString("t.h", server.base()).commit();
	}

	@After
	public void tearDown() {
		Downloader.clearProxy();
		ProxyConfig.clear(null);
		Downloader.setSpeedLimit(20); // the setting's default
		server.close();
	}

	/** Starts the app from the launcher and waits until the download list is loaded. */
	TubeMate start() {
		TubeMate mate = host.start();
		waitFor(() -> mate.initialized);
		AppHost.idle(100);
		return mate;
	}

	/** Main from the launcher, up to its terms dialog. */
	ActivityController<Main> launch(Intent intent) {
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, intent).setup();
		AppHost.idle(1000);
		return main;
	}

	Intent launcher() {
		return host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
	}

	/** The release notes page finishes loading, as the engine reports it. */
	static void notesLoaded(Main main) {
		WebView notes = main.findViewById(R.id.welcome_wv);
		shadowOf(notes).getWebViewClient().onPageFinished(notes, shadowOf(notes).getLastLoadedUrl());
	}

	/** Agrees to the terms and closes the loaded release notes; returns the request Main starts. */
	static ShadowActivity.IntentForResult agreeAndCloseNotes(Main main) {
		click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		notesLoaded(main);
		main.findViewById(R.id.welcome_btn_close).performClick();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		AppHost.idle(10);
	}


	/** Starts a slow download, then Back past the first-run help brings up the exit question. */
	TubeMate backWhileDownloading() {
		server.put("http://media.test/v.mp4", new byte[2_000_000]);
		prefs.edit().putString("pref_conn_proxy", server.proxy()).putString("pref_speed_limit", "1").commit();
		TubeMate mate = start();
		VideoInfo video = new VideoInfo(1, "abcdefghijk", "Clip", "http://m.youtube.com/watch?v=abcdefghijk");
		video.getFormat(18, "http://media.test/v.mp4", "360p");
		mate.startDownload(video, 18);
		waitFor(mate.downloadService::isDownloading);
		key(mate, KeyEvent.KEYCODE_BACK);
		key(mate, KeyEvent.KEYCODE_BACK);
		return mate;
	}

	static void key(TubeMate mate, int code) {
		mate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		mate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		AppHost.idle(400);
	}

	/** Opens the options menu with the MENU key and taps the entry with this label. */
	static void menu(TubeMate mate, int label) {
		key(mate, KeyEvent.KEYCODE_MENU);
		GridView grid = mate.findViewById(R.id.main_toolbar_menu);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (mate.getString(label).equals(((ToolbarGridItem) grid.getAdapter().getItem(i)).text)) {
				grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
				AppHost.idle(400);
				return;
			}
		}
		throw new AssertionError("no menu entry " + mate.getString(label));
	}

	/** The showing dialog made by createInfoDialog, or null. */
	static Dialog infoDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.tv_infrom) != null) {
				return d;
			}
		}
		return null;
	}

	static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The number of searches the suggestion provider remembers. */
	int recentCount() {
		Uri recent = Uri.parse("content://" + host.app.getString(R.string.suggestion_authorities) + "/search_suggest_query");
		try (Cursor c = host.app.getContentResolver().query(recent, null, null, new String[] {""}, null)) {
			return c.getCount();
		}
	}

	/** Delivers an intent to the running main screen, as the system does for a singleTask activity. */
	void deliver(Intent intent) {
		host.tubeMate.newIntent(intent);
		AppHost.idle(100);
	}
}
