package zendenia.tubemate.slide;

import static zendenia.tubemate.slide.AppHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.ui.hscroll.HScrollView;

/**
 * Shared steps of the download tests: the app started against a FakeServer (as its proxy), and
 * what a user does to download, open the list, its menu and an item's actions.
 */
final class DownloadFixture extends ExternalResource {
	FakeServer server;
	AppHost host;
	SharedPreferences prefs;
	TubeMate mate;

	@Override
	protected void before() throws Exception {
		// static state outlives a test: appDataDir (fixed at class load) and the sort order
		new File(AppSettings.appDataDir, "post.inf").delete();
		DownloadItem.sortMode = 0;
		server = new FakeServer();
		host = new AppHost();
		prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
		prefs.edit().putString("pref_conn_proxy", server.proxy()).putBoolean("pref_down_fast", false)
				.putBoolean("pref_down_cap", false).commit();
	}

	@Override
	protected void after() {
		server.close();
	}

	static byte[] bytes(int size) {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return data;
	}

	/** A file of size bytes at path (absolute, or under the storage root). */
	static File file(String path, int size) throws Exception {
		File file = path.startsWith("/") ? new File(path) : new File(AppSettings.storageRoot, path);
		Files.createDirectories(file.getParentFile().toPath());
		return Files.write(file.toPath(), bytes(size)).toFile();
	}

	TubeMate start() {
		mate = host.start();
		// the download list loads on its own thread behind a wait dialog
		waitFor(() -> mate.initialized && mate.progressDialog == null);
		while (shadowOf(mate).getNextStartedActivity() != null) {
			// activities the start opened are not the tests' concern
		}
		// the merge of fast mode checks the free space of the video folder
		ShadowStatFs.registerStats(videoDir(), 100000, 90000, 90000);
		return mate;
	}

	/** Starts with the speed limit at its lowest (128 KB/s) and downloads 1 MB as title. */
	DownloadItem startSlowDownload(String title) {
		server.put("http://media.test/long.mp4", bytes(1000000));
		prefs.edit().putString("pref_speed_limit", "1").commit();
		start();
		DownloadItem item = download("http://media.test/long.mp4", title);
		waitFor(() -> item.downloadedBytes > 0);
		return item;
	}

	File videoDir() {
		return new File(prefs.getString("pref_folder", AppSettings.storageRoot + "/Video"));
	}

	void installConverter() {
		PackageInfo converter = new PackageInfo();
		converter.packageName = AppSettings.converterPackage;
		converter.versionCode = 27;
		shadowOf(host.app.getPackageManager()).installPackage(converter);
	}

	Notification notification(int id) {
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Runs the main looper until the condition holds, while background threads run. */

	/** The system hands TubeMate (single task) a new intent. */
	void deliver(Intent intent) {
		host.tubeMate.newIntent(intent.setClass(host.app, TubeMate.class));
		AppHost.idle(100);
	}

	/** A link shared with the app; waits for its resolution dialog. */
	void share(String url) {
		deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url));
		waitFor(() -> mate.mediaActionHandler.dialog != null && mate.mediaActionHandler.dialog.isShowing());
	}

	/** A watch page for video id holding the player values given as "key": "value" pairs. */
	void youtubePage(String id, String values) {
		server.put("http://www.youtube.com/watch?v=" + id, "<script>var c = {" + values + "};</script>\n");
	}

	/** A video file opened with the app; waits for its resolution dialog. */
	void openVideo(String url) {
		deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/mp4"));
		waitFor(() -> mate.mediaActionHandler.dialog != null && mate.mediaActionHandler.dialog.isShowing());
	}

	/** Taps the format whose label holds the text in the resolution dialog, then an action (1000 download). */
	void choose(String format, long action) {
		ListView formats = mate.mediaActionHandler.dialog.findViewById(R.id.list_list);
		for (int i = 0; i < formats.getAdapter().getCount(); i++) {
			if (String.valueOf(formats.getAdapter().getItem(i)).contains(format)) {
				formats.performItemClick(null, i, i);
			}
		}
		clickId(mate.mediaActionHandler.gridView, action);
	}

	static void clickId(AdapterView<?> grid, long id) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItemId(i) == id) {
				grid.performItemClick(null, i, id);
				AppHost.idle(100);
				return;
			}
		}
		throw new AssertionError("no entry " + id);
	}

	/** Types into the text prompt on screen and submits it. */
	void enterText(String text) {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TextInputDialog && ShadowDialog.getLatestDialog().isShowing());
		TextInputDialog prompt = (TextInputDialog) ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.input_text)).setText(text);
		prompt.findViewById(R.id.w_submit).performClick();
		AppHost.idle(100);
	}

	/** Downloads the video file at url as title, the way a user does; waits until it is listed. */
	DownloadItem download(String url, String title) {
		openVideo(url);
		choose("MP4", 1000);
		enterText(title);
		waitFor(() -> item(title) != null);
		return item(title);
	}

	/** Starts downloading video id, offered as 135 with separate audio 140. */
	void startWithSeparateAudio(String id, String title) {
		youtubePage(id, "\"title\": \"" + title + "\", \"adaptive_fmts\": \"itag=135&url=http%3A%2F%2Fmedia.test%2Fv"
				+ "&size=854x480,itag=140&url=http%3A%2F%2Fmedia.test%2Fa&type=audio%2Fmp4\"");
		server.put("http://media.test/v", bytes(200000)).put("http://media.test/a", bytes(50000));
		installConverter();
		share("http://www.youtube.com/watch?v=" + id);
		choose("480p", 1000);
	}

	/** Downloads as startWithSeparateAudio does, up to post-processing (state 8). */
	DownloadItem downloadWithSeparateAudio(String id, String title) {
		startWithSeparateAudio(id, title);
		waitFor(() -> item(title) != null && item(title).state == 8);
		return item(title);
	}

	/** The listed item whose file name starts with the text. */
	DownloadItem item(String name) {
		for (DownloadItem item : host.service.getItems()) {
			if (item.kind >= 0 && item.fileName.startsWith(name)) {
				return item;
			}
		}
		return null;
	}

	/** Opens the toolbar menu (menu key) and taps an entry. */
	void menu(long id) {
		mate.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		clickId(mate.optionsMenu.menuGrid, id);
	}

	/** Swipes to the download list. */
	void showList() {
		if (HScrollView.getCurrentPage() != 1) {
			mate.scrollView.scrollToPage(1);
		}
		AppHost.idle(500);
	}

	/** The list row of the item as drawn. */
	View row(DownloadItem item) {
		int position = mate.itemAdapter.getPosition(item);
		assertTrue("not listed: " + item.fileName, position >= 0);
		return mate.itemAdapter.getView(position, null, mate.listView);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the item's "more" button and then the action with this label. */
	void itemAction(DownloadItem item, int label) {
		showList();
		row(item).findViewById(R.id.dw_list_btn_more).performClick();
		ListView list = mate.downloadListManager.listDialog.findViewById(R.id.list_list);
		String wanted = mate.getString(label);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (String.valueOf(list.getAdapter().getItem(i)).startsWith(wanted)) {
				list.performItemClick(null, i, i);
				AppHost.idle(100);
				return;
			}
		}
		throw new AssertionError("no action " + wanted);
	}

	/** Opens the entry (e.g. "/Music") in the folder chooser on screen and submits the folder. */
	static void pickFolder(String entry) {
		android.app.Dialog chooser = ShadowDialog.getLatestDialog();
		ListView folders = chooser.findViewById(R.id.folderchooser_list);
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			if (entry.equals(folders.getAdapter().getItem(i))) {
				folders.performItemClick(null, i, i);
			}
		}
		chooser.findViewById(R.id.folderchooser_submit).performClick();
		AppHost.idle(100);
	}

	/** Presses the positive button of the alert on screen. */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
	}
}
