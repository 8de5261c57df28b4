/*
 * Runs downloads end to end through DownloadFixture. It covers the title and MP3 prompts that lead
 * to a queued item, and how the service fetches, splits, merges and resumes files. It also covers
 * how the service reacts to server errors, full storage and network changes, saves captions,
 * restores state after a restart and hands items to a converter. Each test sets preferences and
 * server answers first, starts the app, then waits on an item's state or byte count before
 * checking file contents, server request counts and ranges, toasts and notifications. States are
 * compared as numbers: 1 comes with the full file on disk, and 2 comes after a pause, a refusal or
 * a lost network.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.dialog.Mp3InfoDialog;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.e.TranscriptFetcher;

/**
 * The way to a queued download (title, MP3) and how the service runs it: parts and merge, resume,
 * errors, captions, restart, network, post-processing.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRunTest {
	/**
	 * A fresh fixture per test, so server answers, preferences and files do not carry from one
	 * test to the next.
	 */
	@Rule
	public final DownloadFixture fx = new DownloadFixture();

	@Test
	public void fastModeFetchesPartsAndMergesThem() throws Exception {
		byte[] video = DownloadFixture.bytes(400000);
		fx.server.put("http://media.test/clip.mp4", video);
		// Fast mode with 3 connections on both network types splits the 400000 bytes into parts,
		// so the server counts 3 requests for the file.
		fx.prefs.edit().putBoolean("pref_down_fast", true).putString("pref_down_conn_wifi", "3")
				.putString("pref_down_conn_mobile", "3").commit();
		fx.start();
		DownloadItem item = fx.download("http://media.test/clip.mp4", "Parts");
		AppHost.waitFor(() -> item.state == 1);
		assertArrayEquals(video, Files.readAllBytes(new File(item.getFullPath()).toPath()));
		assertEquals(3, fx.server.count("clip.mp4"));
		// Parts are written to .temp under the video folder and must all be gone once they are
		// merged into the final file.
		assertEquals(0, new File(fx.videoDir(), ".temp").list().length);
	}

	@Test
	public void fastModeResumesFromItsParts() throws Exception {
		fx.prefs.edit().putBoolean("pref_down_fast", true).commit();
		DownloadItem item = fx.startSlowDownload("Long");
		// Pausing after more than 100000 bytes leaves parts partly written; the resumed download
		// must still end byte for byte equal to the 1000000-byte source.
		AppHost.waitFor(() -> item.downloadedBytes > 100000);
		fx.itemAction(item, R.string.dnlist_pause);
		AppHost.waitFor(() -> item.state == 2);
		fx.itemAction(item, R.string.dnlist_resume);
		AppHost.waitFor(() -> item.state == 1);
		assertArrayEquals(DownloadFixture.bytes(1000000), Files.readAllBytes(new File(item.getFullPath()).toPath()));
	}

	@Test
	public void droppedConnectionResumesFromTheBytesWritten() throws Exception {
		// the audio pass of a format with separate audio loses its connection after 20000 bytes
		fx.server.drop("http://media.test/a", 1, 20000);
		fx.start();
		DownloadItem item = fx.downloadWithSeparateAudio("dropaudio12", "Song");
		// The format's video and audio arrive as .m4v and .m4a with the item's base name, 200000
		// and 50000 bytes, so both totals are 250000.
		String base = fx.videoDir() + "/" + item.getBaseName();
		assertArrayEquals(DownloadFixture.bytes(200000), Files.readAllBytes(new File(base + ".m4v").toPath()));
		assertArrayEquals(DownloadFixture.bytes(50000), Files.readAllBytes(new File(base + ".m4a").toPath()));
		// The first audio request has no Range header, shown as null, and the second starts at
		// byte 20000, the point where the dropped connection stopped.
		assertEquals(Arrays.asList("http://media.test/a null", "http://media.test/a bytes=20000-"),
				fx.server.ranges.stream().filter(r -> r.startsWith("http://media.test/a")).collect(Collectors.toList()));
		assertEquals(250000, item.totalBytes);
		assertEquals(250000, item.downloadedBytes);
	}

	@Test
	public void aFailedConnectionIsTriedAgain() throws Exception {
		fx.server.put("http://media.test/flaky.mp4", DownloadFixture.bytes(3000));
		fx.start();
		fx.openVideo("http://media.test/flaky.mp4");
		fx.choose("MP4", 1000);
		// the server closes the connection without an answer twice (the second one a retry of the JDK itself)
		int[] cuts = {2};
		// The counter starts at 2; each request is closed unanswered, and on the second one the
		// context is removed, so later requests get the 3000 bytes put above.
		fx.server.server.createContext("/flaky.mp4", ex -> {
			if (--cuts[0] == 0) {
				fx.server.server.removeContext("/flaky.mp4");
			}
			ex.close();
		});
		fx.enterText("Flaky");
		// State 4 is held while the download is still being tried, so the test waits for it to
		// change and then requires completion.
		AppHost.waitFor(() -> fx.item("Flaky") != null && fx.item("Flaky").state != 4);
		assertEquals(1, fx.item("Flaky").state);
		assertArrayEquals(DownloadFixture.bytes(3000), Files.readAllBytes(new File(fx.item("Flaky").getFullPath()).toPath()));
	}

	@Test
	public void fileAlreadyCompleteCountsAsDone() throws Exception {
		byte[] video = DownloadFixture.bytes(5000);
		// The first try gets 404 and ends in state 2 with nothing usable; clearing statuses takes
		// that failure away before the resume.
		fx.server.fail("http://media.test/clip.mp4", 404);
		fx.start();
		DownloadItem item = fx.download("http://media.test/clip.mp4", "Done");
		AppHost.waitFor(() -> item.state == 2);
		// the whole file got there another way; the server answers its range with 416
		Files.write(new File(item.getFullPath()).toPath(), video);
		fx.server.statuses.clear();
		fx.server.put("http://media.test/clip.mp4", video);
		fx.itemAction(item, R.string.dnlist_resume);
		AppHost.waitFor(() -> item.state == 1);
		assertEquals(5000, item.totalBytes);
		assertArrayEquals(video, Files.readAllBytes(new File(item.getFullPath()).toPath()));
	}

	@Test
	public void serverRefusalsAreExplained() throws Exception {
		// 404 and 403 end in different messages: not found for one, not trusted for the other,
		// which also appears in the notification after the interrupted label.
		fx.server.fail("http://media.test/gone.mp4", 404).fail("http://media.test/locked.mp4", 403);
		fx.start();
		DownloadItem gone = fx.download("http://media.test/gone.mp4", "Gone");
		AppHost.waitFor(() -> gone.state == 2);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(fx.mate.getString(R.string.downloader_err_file_not_found)));
		DownloadItem locked = fx.download("http://media.test/locked.mp4", "Locked");
		AppHost.waitFor(() -> locked.state == 2);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(fx.mate.getString(R.string.parser_warn_not_trusted)));
		assertEquals(fx.mate.getString(R.string.w_interrupted) + ": " + fx.mate.getString(R.string.parser_warn_not_trusted),
				shadowOf(fx.notification(locked.kind)).getContentText());
	}

	@Test
	public void fullStorageStopsTheMerge() throws Exception {
		fx.server.put("http://media.test/clip.mp4", DownloadFixture.bytes(300000));
		fx.prefs.edit().putBoolean("pref_down_fast", true).commit();
		fx.start();
		// The video folder reports 100 blocks with none free, so the fast-mode download stops in
		// state 2 with the no-space toast.
		ShadowStatFs.registerStats(fx.videoDir(), 100, 0, 0);
		DownloadItem item = fx.download("http://media.test/clip.mp4", "Full");
		AppHost.waitFor(() -> item.state == 2);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(fx.mate.getString(R.string.downloader_err_no_space)));
	}

	@Test
	public void captionsAreSavedBesideTheVideoAndCanBeDeleted() throws Exception {
		// The caption address lives on the test server: asrs=1 lists one English track and
		// format=1 returns its text.
		String tts = fx.server.base() + "/tts?v=capt";
		fx.youtubePage("captions123", "\"title\": \"Talk\", \"ttsurl\": \"" + tts + "\", "
				+ "\"url_encoded_fmt_stream_map\": \"itag=18&size=640x360&url=http%3A%2F%2Fmedia.test%2Ft\"");
		fx.server.put("http://media.test/t", DownloadFixture.bytes(2000));
		fx.server.put(tts + "&asrs=1", "<transcript_list><track id=\"0\" lang_code=\"en\" lang_translated=\"English\"/></transcript_list>");
		fx.server.put(tts + "&format=1", "<transcript><text start=\"1.5\" dur=\"2\">Hello</text></transcript>");
		fx.prefs.edit().putBoolean("pref_down_cap", true).putString("pref_down_cap_l", "en").commit();
		fx.start();
		fx.share("http://www.youtube.com/watch?v=captions123");
		fx.choose("MP4", 1000);
		AppHost.waitFor(() -> fx.item("Talk") != null && fx.item("Talk").state == 1 && fx.item("Talk").hasCaptions);
		DownloadItem item = fx.item("Talk");
		File captions = new File(fx.videoDir(), item.getBaseName() + ".smi");
		// A start of 1.5 s becomes Start=1500 in the SMI file, tagged with the en class.
		assertTrue(new String(Files.readAllBytes(captions.toPath())).contains("<SYNC Start=1500><P class='en'>Hello"));
		fx.showList();
		assertEquals(View.VISIBLE, fx.row(item).findViewById(R.id.dw_list_tv_cc).getVisibility());
		// Renaming the item renames its caption file too: Talk.smi is gone and Speech.smi takes
		// its place.
		fx.host.service.rename(item, "Speech");
		assertFalse(captions.exists());
		captions = new File(fx.videoDir(), "Speech.smi");
		assertTrue(captions.exists());
		fx.itemAction(item, R.string.dnlist_delete_caption);
		assertFalse(captions.exists());
	}

	@Test
	public void emptyCaptionKeepsTheRestAndAFailedWriteIsReported() throws Exception {
		String tts = fx.server.base() + "/tts?v=empty";
		fx.server.put(tts + "&asrs=1", "<transcript_list><track id=\"0\" lang_code=\"en\" lang_translated=\"English\"/></transcript_list>");
		// The first line has no text and the second does; the empty one is skipped while Hello is
		// still written.
		fx.server.put(tts + "&format=1", "<transcript><text start=\"0.5\" dur=\"1\"></text><text start=\"1.5\" dur=\"2\">Hello</text></transcript>");
		File smi = new File(Files.createDirectories(new File(AppSettings.storageRoot, "Captions").toPath()).toFile(), "Talk.smi");
		assertTrue(new TranscriptFetcher("empty").writeSubtitles("en", smi.getPath(), tts));
		assertTrue(new String(Files.readAllBytes(smi.toPath())).contains("<SYNC Start=1500><P class='en'>Hello"));
		// The same write into a folder that does not exist returns false instead of throwing.
		assertFalse(new TranscriptFetcher("empty").writeSubtitles("en", smi.getParent() + "/none/Talk.smi", tts));
	}

	@Test
	public void restartedServiceRestoresStatesAndSort() throws Exception {
		// One download succeeds and one gets 404, so the two items end in different states to
		// restore.
		fx.server.put("http://media.test/a.mp4", DownloadFixture.bytes(1000)).fail("http://media.test/b.mp4", 404);
		fx.start();
		DownloadItem done = fx.download("http://media.test/a.mp4", "Alpha");
		DownloadItem failed = fx.download("http://media.test/b.mp4", "Beta");
		AppHost.waitFor(() -> done.state == 1 && failed.state == 2);
		fx.showList();
		fx.menu(102);
		// the sort choices: 0 name ascending, 1 name descending
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		AppHost.idle(100);
		// Choice 1 sorts by name descending, so Beta comes before Alpha.
		assertEquals("Beta.mp4", fx.mate.itemAdapter.getItemAt(0).fileName);
		// A new service reads back both the chosen order and each item's state.
		DownloadService again = Robolectric.buildService(DownloadService.class).create().get();
		assertEquals("Beta.mp4", again.getItems().get(0).fileName);
		assertEquals(2, again.getItem(failed.kind).state);
		assertEquals(1, again.getItem(done.kind).state);
	}

	@Test
	public void lostNetworkPausesAndItsReturnResumes() throws Exception {
		DownloadItem item = fx.startSlowDownload("Long");
		ConnectivityManager network = (ConnectivityManager) fx.host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network plus the connectivity broadcast pauses the download; an active wifi
		// network and a second broadcast resume it to the full content.
		shadowOf(network).setActiveNetworkInfo(null);
		fx.host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.waitFor(() -> item.state == 2);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		fx.host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.waitFor(() -> item.state == 1);
		assertArrayEquals(DownloadFixture.bytes(1000000), Files.readAllBytes(new File(item.getFullPath()).toPath()));
	}

	@Test
	public void aSwitchOfNetworksLeavesTheScreenFreeAndResumes() throws Exception {
		DownloadItem item = fx.startSlowDownload("Long");
		ConnectivityManager network = (ConnectivityManager) fx.host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		fx.host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle(10);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The broadcast for the switch to wifi and the idle after it must return within 5000 ms,
		// so the handling does not hold the main looper while the download restarts.
		long start = System.currentTimeMillis();
		fx.host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle(10);
		assertTrue(System.currentTimeMillis() - start < 5000);
		AppHost.waitFor(() -> item.state == 1);
		assertArrayEquals(DownloadFixture.bytes(1000000), Files.readAllBytes(new File(item.getFullPath()).toPath()));
	}

	@Test
	public void postProcessingReopensTheClosedApp() throws Exception {
		fx.prefs.edit().putString("pref_speed_limit", "1").commit();
		fx.start();
		fx.startWithSeparateAudio("closedapp12", "Song");
		// Once the activity is paused, stopped and destroyed, the app itself starts an
		// ACTION_POSTJOB activity, and opening that intent leads to an EXTERN_CONVERT request.
		fx.host.tubeMate.pause().stop().destroy();
		AppHost.waitFor(() -> shadowOf(fx.host.app).peekNextStartedActivity() != null);
		Intent reopen = shadowOf(fx.host.app).getNextStartedActivity();
		assertEquals("ACTION_POSTJOB", reopen.getAction());
		TubeMate mate = fx.host.open(reopen);
		AppHost.waitFor(() -> shadowOf(mate).peekNextStartedActivity() != null);
		assertEquals("EXTERN_CONVERT", shadowOf(mate).getNextStartedActivity().getAction());
		// kept over a restart through post.inf
		AppHost.waitFor(() -> new File(AppSettings.appDataDir, "post.inf").exists());
		// A new service restores the item in state 8, the state read from the saved post job.
		assertEquals(8, Robolectric.buildService(DownloadService.class).create().get().getItem(fx.item("Song").kind).state);
	}

	@Test
	public void titlePromptInsistsAndAvoidsTakenNames() throws Exception {
		fx.server.put("http://media.test/clip.mp4", DownloadFixture.bytes(1000));
		fx.start();
		fx.openVideo("http://media.test/clip.mp4");
		fx.choose("MP4", 1000);
		// An empty title is refused with a toast and the prompt stays open, so the next enterText
		// can answer it.
		fx.enterText("");
		assertEquals(fx.mate.getString(R.string.parser_enter_video_title), ShadowToast.getTextOfLatestToast());
		fx.enterText("Clip");
		AppHost.waitFor(() -> fx.item("Clip") != null && fx.item("Clip").state == 1);
		// another video with the same title
		fx.download("http://media.test/other.mp4", "Clip");
		// A taken name gets (1) appended before the extension.
		AppHost.waitFor(() -> fx.item("Clip(1)") != null);
		assertEquals("Clip(1).mp4", fx.item("Clip(1)").fileName);
		fx.openVideo("http://media.test/third.mp4");
		fx.choose("MP4", 1000);
		// The characters /, : and ? become underscores, so "A/B: C?" is saved as "A_B_ C_.mp4".
		fx.enterText("A/B: C?");
		AppHost.waitFor(() -> fx.item("A_B_ C_.mp4") != null);
	}

	@Test
	public void mp3AsksFirstAndTakesTheTags() throws Exception {
		fx.youtubePage("mp3mp3mp3mp", "\"title\": \"Tune\", \"url_encoded_fmt_stream_map\": \"itag=18&size=640x360&url=http%3A%2F%2Fmedia.test%2Fm\"");
		fx.server.put("http://media.test/m", DownloadFixture.bytes(1000));
		fx.start();
		fx.share("http://www.youtube.com/watch?v=mp3mp3mp3mp");
		fx.choose("MP3", 1000);
		// The first button of the MP3 prompt leads to the tag dialog; the artist typed there ends
		// up in the item's fileInfo, and the file gets the .mp3 extension.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_infrom_btn1).performClick();
		AppHost.idle(100);
		Mp3InfoDialog tags = (Mp3InfoDialog) ShadowDialog.getLatestDialog();
		((EditText) tags.findViewById(R.id.EditArtist)).setText("Band");
		tags.findViewById(R.id.ButtonSaveMP3_2).performClick();
		AppHost.waitFor(() -> fx.item("Tune") != null && fx.item("Tune").state == 1);
		DownloadItem item = fx.item("Tune");
		assertTrue(item.fileName.endsWith(".mp3"));
		assertEquals("Band", item.fileInfo.artist);
	}
}
