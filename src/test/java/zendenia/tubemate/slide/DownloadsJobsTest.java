/*
 * Drives each job of the downloads area end to end through the shared DownloadFixture rule, which
 * holds the fake HTTP server, the preferences and the started main screen. A test first registers
 * server answers, files or preference edits, then calls fx.start(), then acts through intents,
 * menus, dialogs or the service. Because downloads, conversions and saved searches finish on other
 * threads, each test polls with AppHost.waitFor before it asserts. The suggest helper queries the
 * app's search suggestion provider; two tests use it to count remembered searches or matching
 * suggestions.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.DownloadItem;

/** One test per job of the downloads area, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsJobsTest {
	/**
	 * JUnit runs each test on a new instance of this class, so each test gets a new
	 * DownloadFixture and does not share its server or app state with other tests.
	 */
	@Rule
	public final DownloadFixture fx = new DownloadFixture();

	@Test
	public void downloadsAVideoFromItsLink() throws Exception {
		// 300000 bytes of fixture data; the saved file is later compared byte for byte against
		// this same array.
		byte[] video = DownloadFixture.bytes(300000);
		fx.server.put("http://media.test/clip.mp4", video);
		fx.start();
		DownloadItem item = fx.download("http://media.test/clip.mp4", "My clip");
		// The transfer runs off the test thread, so the test polls until the item's state reaches
		// 1 before it reads the file.
		AppHost.waitFor(() -> item.state == 1);
		// The saved name is the given title plus the .mp4 extension in the video folder, so "My
		// clip" is written as "My clip.mp4".
		assertArrayEquals(video, Files.readAllBytes(new File(fx.videoDir(), "My clip.mp4").toPath()));
		fx.showList();
		assertEquals(1, fx.mate.itemAdapter.getCount());
		assertEquals("My clip.mp4", DownloadFixture.text(fx.row(item), R.id.dw_list_filename));
		// The item's kind is used to look up the download's notification, whose text must read the
		// completed string.
		assertEquals(fx.mate.getString(R.string.w_completed), shadowOf(fx.notification(item.kind)).getContentText());
		// Once the only download is done, the service must no longer be in the foreground.
		assertTrue(shadowOf(fx.host.service).isForegroundStopped());
	}

	@Test
	public void separateAudioWaitsForTheConverterAndItsResult() throws Exception {
		fx.start();
		DownloadItem item = fx.downloadWithSeparateAudio("abcdefghijk", "Song");
		// With separate audio, the app starts an EXTERN_CONVERT activity whose INPUT extra names
		// the .m4v and .m4a parts of the base name, joined by a colon.
		Intent convert = shadowOf(fx.mate).getNextStartedActivity();
		assertEquals("EXTERN_CONVERT", convert.getAction());
		String base = fx.videoDir() + "/" + item.getBaseName();
		assertEquals(base + ".m4v:" + base + ".m4a", convert.getStringExtra("INPUT"));
		// post.inf in the app data folder holds the id of the item that waits for the converter:
		// it must exist with the item's kind while waiting, and be gone after the reply.
		File postInf = new File(AppSettings.appDataDir, "post.inf");
		AppHost.waitFor(postInf::exists);
		assertEquals(String.valueOf(item.kind), new String(Files.readAllBytes(postInf.toPath())).trim());
		// the converter writes the file and reports back
		Files.write(new File(item.getFullPath()).toPath(), DownloadFixture.bytes(250000));
		// Plays the converter's reply for this item's id with CMD -2 and RESULT 0; after it, the
		// item must reach state 1 and post.inf must be deleted.
		fx.deliver(new Intent("EXTERN_CONVERT").putExtra("ID", item.kind).putExtra("CMD", -2).putExtra("RESULT", 0));
		AppHost.waitFor(() -> item.state == 1 && !postInf.exists());
		// totalBytes is taken from the file that the converter wrote, 250000 bytes.
		assertEquals(250000, item.totalBytes);
	}

	@Test
	public void listShowsTheFolderAndFiltersBySearch() throws Exception {
		// Files placed in the video folder before start become list rows without any download.
		DownloadFixture.file("Video/Holiday.mp4", 1000);
		DownloadFixture.file("Video/Concert.mp4", 2000);
		fx.start();
		fx.showList();
		assertEquals(2, fx.mate.itemAdapter.getCount());
		// A file's status column shows its size, so 1000 bytes reads "1000 B".
		assertEquals("1000 B", DownloadFixture.text(fx.row(fx.item("Holiday")), R.id.dw_list_status));
		fx.deliver(new Intent(Intent.ACTION_SEARCH).putExtra("query", "conc"));
		// the search is remembered by a thread of its own
		AppHost.waitFor(() -> suggest("").getCount() == 1);
		// The count stays at 2 while filtered: one row shows the search and one row holds the
		// single match, Concert.mp4.
		assertEquals(2, fx.mate.itemAdapter.getCount());
		assertEquals("Concert.mp4", fx.mate.itemAdapter.getItemAt(1).fileName);
		// the first row shows the search; tapping it shows the whole list again
		fx.mate.listView.performItemClick(null, 0, 0);
		AppHost.idle(100);
		assertEquals(2, fx.mate.itemAdapter.getCount());
		// The test treats a kind of zero or more at row 0 as proof that a real file row is back in
		// place of the search row.
		assertTrue(fx.mate.itemAdapter.getItemAt(0).kind >= 0);
	}

	@Test
	public void renamesAnItemFromItsActions() throws Exception {
		File holiday = DownloadFixture.file("Video/Holiday.mp4", 1000);
		fx.start();
		DownloadItem item = fx.item("Holiday");
		fx.itemAction(item, R.string.w_rename);
		// The rename dialog's view is the edit box itself, filled in with the name without its
		// extension.
		EditText name = (EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		assertEquals("Holiday", name.getText().toString());
		name.setText("Beach");
		// Confirming renames the file on disk and updates the same DownloadItem, so the existing
		// row shows the new name.
		DownloadFixture.confirm();
		assertTrue(new File(fx.videoDir(), "Beach.mp4").isFile());
		assertFalse(holiday.exists());
		assertEquals("Beach.mp4", DownloadFixture.text(fx.row(item), R.id.dw_list_filename));
	}

	@Test
	public void pauseAllAndResumeAllFromTheMenu() throws Exception {
		// startSlowDownload returns an item that is still downloading, so the menu below acts on a
		// running transfer.
		DownloadItem item = fx.startSlowDownload("Long");
		fx.showList();
		// Menu item 1013 must bring the running item to state 2 with only part of the 1000000
		// bytes written.
		fx.menu(1013);
		AppHost.waitFor(() -> item.state == 2);
		assertTrue(new File(item.getFullPath()).length() < 1000000);
		fx.menu(1012);
		AppHost.waitFor(() -> item.state == 1);
		// After menu item 1012, the partly written file is continued, so the whole content matches
		// and the server counts two requests: the first one and the resumed one.
		assertArrayEquals(DownloadFixture.bytes(1000000), Files.readAllBytes(new File(item.getFullPath()).toPath()));
		assertEquals(2, fx.server.count("http://media.test/long.mp4"));
	}

	@Test
	public void notificationOpensTheDownloadDialogWhichCancels() throws Exception {
		DownloadItem item = fx.startSlowDownload("Long");
		// The service's foreground notification uses the item's kind as its id.
		assertEquals(item.kind, shadowOf(fx.host.service).getLastForegroundNotificationId());
		// The notification's tap intent is used to build the DownloadDialog activity that a tap
		// would open.
		Intent tap = shadowOf(fx.notification(item.kind).contentIntent).getSavedIntent();
		DownloadDialog dialog = Robolectric.buildActivity(DownloadDialog.class, tap).setup().get();
		AppHost.idle(100);
		assertEquals(item.getFullPath(), DownloadFixture.text(dialog.getWindow().getDecorView(), R.id.TextViewFileName));
		assertTrue(dialog.progressBar.getMax() > 0);
		// Cancel must stop the item, close the dialog, remove its notification and end the
		// foreground state.
		dialog.findViewById(R.id.ButtonCancel).performClick();
		AppHost.waitFor(() -> item.state == 2);
		assertTrue(dialog.isFinishing());
		assertNull(fx.notification(item.kind));
		assertTrue(shadowOf(fx.host.service).isForegroundStopped());
	}

	@Test
	public void untrustedFormatAsksBeforeDownloading() throws Exception {
		// The page offers format 18 with an s parameter in place of a ready URL, so the app must
		// load player.js and run its signature function before it can download.
		fx.youtubePage("trustme1234", "\"title\": \"Odd\", \"js\": \"http://media.test/player.js\", "
				+ "\"url_encoded_fmt_stream_map\": \"itag=18&s=ABCDEF&size=640x360&url=http%3A%2F%2Fmedia.test%2Fu\"");
		// The script's xy function reverses the string, so ABCDEF becomes FEDCBA, and the final
		// request must carry that as its signature parameter.
		fx.server.put("http://media.test/player.js", "c&&a.set(\"signature\",xy(c));xy=function(a){a=a.split(\"\");a.reverse();return a.join(\"\")};");
		fx.server.put("http://media.test/u", DownloadFixture.bytes(1000));
		fx.start();
		fx.share("http://www.youtube.com/watch?v=trustme1234");
		fx.choose("MP4", 1000);
		// Choosing the format does not create the item yet, because a notice dialog is shown
		// first.
		assertNull(fx.item("Odd"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_infrom_btn1).performClick();
		AppHost.waitFor(() -> fx.item("Odd") != null && fx.item("Odd").state == 1);
		assertEquals(1, fx.server.count("http://media.test/u&signature=FEDCBA"));
	}

	@Test
	public void apkDownloadFromAPageCanBeCancelled() throws Exception {
		// (AppJobsTest follows it to the installer)
		fx.server.put("http://media.test/app.apk", DownloadFixture.bytes(1000000));
		// A speed limit of "1" keeps the 1000000-byte transfer running long enough for the cancel
		// below to find the file only partly written.
		fx.prefs.edit().putString("pref_speed_limit", "1").commit();
		fx.start();
		// An APK reported by the embedded browser's download listener is saved into the Download
		// folder of storage while a progress dialog is shown.
		shadowOf(fx.mate.webView).getDownloadListener().onDownloadStart("http://media.test/app.apk", "UA", null,
				"application/vnd.android.package-archive", 1000000);
		File apk = new File(AppSettings.storageRoot, "Download/app.apk");
		AppHost.waitFor(() -> apk.length() > 0);
		// Cancelling the progress dialog must clear the field, show the canceled toast, leave the
		// file short and start no installer.
		fx.mate.progressDialog.cancel();
		AppHost.waitFor(() -> fx.mate.progressDialog == null);
		assertEquals(fx.mate.getString(R.string.com_operation_canceled), ShadowToast.getTextOfLatestToast());
		assertTrue(apk.length() < 1000000);
		assertNull(shadowOf(fx.mate).getNextStartedActivity());
	}

	/**
	 * Sends the text as the only selection argument to the search_suggest_query path of the app's
	 * suggestion authority, and leaves the cursor on row 1.
	 */
	Cursor suggest(String text) {
		Cursor found = fx.host.app.getContentResolver().query(Uri.parse("content://"
				+ fx.mate.getString(R.string.suggestion_authorities) + "/search_suggest_query"), null, null, new String[] {text}, null);
		found.moveToPosition(1); // row 0 clears the history
		return found;
	}

	@Test
	public void searchSuggestsOnlineOnTheBrowserAndFilesOnTheList() throws Exception {
		// The fake server answers the online completion request with two suggestions; together
		// with the history-clearing row, that makes three rows.
		fx.server.put("http://clients1.google.com/complete/search", "msuggest.hr([\"hol\",[[\"holiday\",0],[\"hole\",0]]])");
		DownloadFixture.file("Video/Holiday.mp4", 1000);
		fx.start();
		Cursor online = suggest("hol");
		assertEquals(3, online.getCount());
		assertEquals("holiday", online.getString(online.getColumnIndex("suggest_text_1")));
		fx.showList();
		// On the list page, suggestions come from file names instead: "holi" matches Holiday,
		// which is shown without its extension, next to the clearing row.
		Cursor files = suggest("holi");
		assertEquals(2, files.getCount());
		assertEquals("Holiday", files.getString(files.getColumnIndex("suggest_text_1")));
	}

	@Test
	public void cleanupDeletesLeftovers() throws Exception {
		// A part file under .temp and a thumbnail without a matching video are leftovers; Clip.jpg
		// must stay because Clip.mp4 exists.
		File part = DownloadFixture.file("Video/.temp/Gone.mp4_1.tmp", 10);
		File orphan = DownloadFixture.file(AppSettings.imageDir + "/Gone.jpg", 10);
		DownloadFixture.file("Video/Clip.mp4", 10);
		File thumbnail = DownloadFixture.file(AppSettings.imageDir + "/Clip.jpg", 10);
		// with list ads on, the list holds an ad row among the files
		fx.prefs.edit().putString("ha.n.m", "house;" + fx.server.base() + "/ad;60").commit();
		fx.start();
		// This tm.C intent with uid 2 is what the test expects to start the cleanup, which runs in
		// the background, so the test polls for the deletions.
		fx.deliver(new Intent("tm.C").putExtra(Intent.EXTRA_UID, 2));
		AppHost.waitFor(() -> !part.exists() && !orphan.exists());
		assertTrue(thumbnail.exists());
	}
}
