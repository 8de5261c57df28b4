/*
 * Drives the player area of the running app through PlayerFixture, one job per test: playing
 * downloaded files from the list, video and outside players, streaming a shared watch page, the
 * resolution dialog's download, stream and MP3 paths, and a saved playlist. Each test writes its
 * media files, served pages or preferences first, then calls start() and acts through the
 * fixture's helpers. Each helper idles the main looper after acting, so the asserts that follow
 * see what the app did. Where the work runs on another thread, waitFor polls instead.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import zendenia.media.FileInfo;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.dialog.Mp3InfoDialog;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.PlaylistItem;
import zendenia.tubemate.downloads.SelectableAdapter;

/** One test per job of the player area, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
	/**
	 * For each test the rule deletes the saved playlists and starts a new FakeServer. It also
	 * makes every media source last 60000 ms and records each MediaPlayer shadow as it is created.
	 * When the test ends, it stops the player thread and cancels the downloads.
	 */
	@Rule
	public final PlayerFixture f = new PlayerFixture();

	@Test
	public void playerBarControlsPlayback() throws Exception {
		// The path of this file is what plays() compares with the data source of the newest
		// player.
		File a = PlayerFixture.media("mp3/a.mp3");
		TubeMate mate = f.start();
		f.tapFile("a.mp3");
		TubeMate.MediaPlayerManager mpm = mate.mediaPlayerManager;
		// plays() reads the last shadow in players, so this checks the player that the tap
		// created.
		assertTrue(f.plays(a.getPath()));
		assertEquals("a.mp3", mpm.titleView.getText().toString());
		assertEquals(View.VISIBLE, mpm.buttonLayer.getVisibility());

		// The same button pauses and resumes, so two presses bring playback back to the playing
		// state.
		f.click(R.id.main_player_btn_play);
		assertFalse(mpm.isPlaying());
		f.click(R.id.main_player_btn_play);
		assertTrue(mpm.isPlaying());

		// Every source lasts 60000 ms, so a skip stays inside the track. For example, from
		// position 0 fast-forward gives at least 10000, and rewind then drops below 10000.
		int before = f.media().getCurrentPositionRaw();
		f.click(R.id.main_player_btn_ff);
		assertTrue(f.media().getCurrentPositionRaw() >= before + 10000);
		f.click(R.id.main_player_btn_rew);
		assertTrue(f.media().getCurrentPositionRaw() < before + 10000);

		// One press from the default of 0 stores 1 under l_p.rep.
		f.click(R.id.main_player_btn_repeat);
		assertEquals(1, f.prefs().getInt("l_p.rep", 0));
		// repeat all: next past the only item starts it again
		int opened = f.players.size();
		// Under repeat, next creates exactly one new MediaPlayer instead of stopping at the end of
		// the list.
		f.click(R.id.main_player_btn_next);
		assertEquals(opened + 1, f.players.size());
		assertTrue(f.plays(a.getPath()));

		// A headset-plug broadcast with state 0 reports an unplug, which pauses playback.
		mate.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		AppHost.idle(100);
		assertFalse(mpm.isPlaying());
	}

	@Test
	public void downloadedVideoPlaysFullScreenAndAudioInExternalPlayer() throws Exception {
		// A file under Video/ opens the video layer. The MP3 is used for the outside-player half
		// of the test.
		File v = PlayerFixture.media("Video/v.mp4");
		PlayerFixture.media("mp3/a.mp3");
		TubeMate mate = f.start();
		f.tapFile("v.mp4");
		TubeMate.MediaPlayerManager mpm = mate.mediaPlayerManager;
		// The layer shows and landscape is requested before anything plays.
		assertEquals(View.VISIBLE, mpm.videoLayer.getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mate.getRequestedOrientation());
		// the video starts once its surface exists
		f.surfaceCreated();
		assertTrue(f.plays(v.getPath()));

		// Back closes the video layer and stops the player as well.
		f.key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, mpm.videoLayer.getVisibility());
		assertFalse(mpm.isPlaying());

		// the setting screen switches to outside players
		f.prefs().edit().putBoolean("pf.ui.internalplayer", false).commit();
		// The preference is changed behind the app's back, and then this tm.C intent with
		// EXTRA_UID 6 reaches the running TubeMate through newIntent before the next tap.
		f.deliver(new Intent(mate, TubeMate.class).setAction("tm.C").putExtra(Intent.EXTRA_UID, 6));
		f.tapFile("a.mp3");
		// start() drained every earlier activity, so this is the one the tap started: ACTION_VIEW
		// with type audio/mp3 on the file, and no new player.
		Intent view = shadowOf(mate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("audio/mp3", view.getType());
		assertTrue(view.getDataString().endsWith("/mp3/a.mp3"));
	}

	@Test
	public void streamFromPageAsksForThePlayerOnce() throws Exception {
		// The served page offers itag 22 (720p, hd.mp4) and itag 18 (360p, sd.mp4).
		f.servePage("Clip");
		TubeMate mate = f.start();
		f.share();
		// Grid action 1001 on the 360p row is the one this test follows into playback.
		f.resolution("360p", 1001);
		// first stream: internal or outside player?
		PlayerFixture.dialog().findViewById(R.id.btn_infrom_btn1).performClick();
		AppHost.idle(500);
		assertEquals(View.VISIBLE, mate.mediaPlayerManager.videoLayer.getVisibility());
		f.surfaceCreated();
		assertTrue(f.plays("http://media.test/sd.mp4"));
		assertEquals("Clip", mate.mediaPlayerManager.titleView.getText().toString());

		// Back leaves the video, and sharing again opens a new resolution dialog.
		f.key(KeyEvent.KEYCODE_BACK);
		Dialog resolutions = f.share();
		// A null row clicks no row, so the dialog's current selection is used. The player question
		// is not asked a second time, which leaves the resolution dialog as the latest one while
		// sd.mp4 plays.
		f.resolution(null, 1001);
		assertSame(resolutions, PlayerFixture.dialog());
		assertTrue(f.plays("http://media.test/sd.mp4"));
	}

	@Test
	public void resolutionDialogQueuesChosenFormatAndRemembersIt() throws Exception {
		f.servePage("Clip");
		TubeMate mate = f.start();
		f.share();
		// Action 1000 queues a download of the chosen stream.
		f.resolution("360p", 1000);
		DownloadItem item = mate.downloadService.getItems().get(0);
		assertTrue(item.getFullPath().endsWith("/Video/Clip.mp4"));
		// quality holds the itag of the chosen stream: 18 for the 360p row.
		assertEquals(18, item.quality);
		// The itag is remembered under l_dc_res followed by the current URL type.
		assertEquals(18, f.prefs().getInt("l_dc_res" + mate.linkResolver.getCurrentUrlType(), -1));

		// On the next share, the adapter's selected position already points at the 360p row.
		ListView rows = f.share().findViewById(R.id.list_list);
		SelectableAdapter adapter = (SelectableAdapter) rows.getAdapter();
		assertTrue(adapter.getItem(adapter.selectedPosition).toString().startsWith("360p"));
	}

	@Test
	public void playlistOverlayFilesItemIntoNewPlaylistAndPlaysIt() throws Exception {
		File a = PlayerFixture.media("mp3/a.mp3");
		TubeMate mate = f.start();
		// This file action opens the playlist overlay with the file waiting to be placed.
		f.fileAction("a.mp3", f.mate.getString(R.string.parser_add_playlist));
		PlaylistSlide slide = mate.sidePanel;
		assertEquals(View.VISIBLE, slide.container.getVisibility());

		// Submitting the edit dialog with "Mix" creates the playlist, which is then opened by
		// picking its row.
		f.click(R.id.playlist_add);
		PlaylistEditDialog edit = (PlaylistEditDialog) PlayerFixture.dialog();
		((EditText) edit.findViewById(R.id.input_text)).setText("Mix");
		edit.findViewById(R.id.w_submit).performClick();
		PlayerFixture.pick(slide.playlistList, "Mix");
		// Opening a playlist moves the pager to page 1, which lists its songs.
		assertEquals(1, slide.pager.getCurrentItem());
		assertEquals(a.getPath(), ((PlaylistItem) slide.itemList.getAdapter().getItem(0)).video.getFullPath());
		File plist = new File(AppSettings.appDataDir, "playlist/Mix.plist");
		// The file is written on its own thread, so this polls until the file holds "0\n" (the
		// type) followed by one "L\t<path>\n" line for the local song.
		AppHost.waitFor(() -> PlayerFixture.holds(plist, "0\nL\t" + a.getPath() + "\n"));

		// Play-all starts the first song and hides the overlay.
		f.click(R.id.playlist_play_a);
		assertTrue(f.plays(a.getPath()));
		assertEquals(View.GONE, slide.container.getVisibility());
	}

	@Test
	public void savedPlaylistLoadsAndStreamsItsSong() throws Exception {
		// The saved song is an S line that holds the video id, the title "Clip" and 18, which is
		// the itag of the sd.mp4 stream served below.
		PlayerFixture.plist("Saved", "1\nS\t1\tabcdefghijk\tClip\t18\n");
		f.servePage("Clip");
		TubeMate mate = f.start();
		PlaylistSlide slide = f.openPlaylist("Saved");
		// A click on row 0 plays the song. The stream then starts only once the surface exists.
		slide.itemList.performItemClick(null, 0, 0);
		AppHost.idle(500);
		f.surfaceCreated();
		// the song was saved without its stream, so the page is read again
		AppHost.waitFor(() -> f.plays("http://media.test/sd.mp4"));
		assertEquals(View.VISIBLE, mate.mediaPlayerManager.videoLayer.getVisibility());
	}

	@Test
	public void mp3DownloadAsksForTagsAndQueuesThem() throws Exception {
		f.servePage("Clip");
		TubeMate mate = f.start();
		f.share();
		// The audio row with action 1000 asks for an MP3.
		f.resolution(mate.getString(R.string.w_audio), 1000);
		// Checking the box before pressing the first button stores downloader_warn_as_mp3_checked,
		// so this warning is skipped later.
		Dialog warning = PlayerFixture.dialog();
		((CheckBox) warning.findViewById(R.id.cb_no_again)).setChecked(true);
		warning.findViewById(R.id.btn_infrom_btn1).performClick();
		AppHost.idle(500);
		assertTrue(f.prefs().getBoolean("downloader_warn_as_mp3_checked", false));

		// The tag dialog comes next. Its title field is filled from the page title.
		Mp3InfoDialog tags = (Mp3InfoDialog) PlayerFixture.dialog();
		assertEquals("Clip", ((EditText) tags.findViewById(R.id.EditTitle)).getText().toString());
		((EditText) tags.findViewById(R.id.EditArtist)).setText("Band");
		// Saving the tags queues the item under mp3/ with the tags entered.
		tags.findViewById(R.id.ButtonSaveMP3_2).performClick();
		AppHost.idle(500);
		DownloadItem item = mate.downloadService.getItems().get(0);
		assertTrue(item.getFullPath().endsWith("/mp3/Clip.mp3"));
		assertEquals(4, item.state);
		// FileInfo holds the title, an empty field and the artist that was typed.
		assertEquals(new FileInfo("Clip", "", "Band"), item.fileInfo);
	}

	@Test
	public void mp3FromAnAacSourceAsksOnceWhetherToKeepAac() throws Exception {
		// Only itags 18 and 140 are served. Both map to sd.mp4, because only 22 maps to hd.mp4.
		f.servePage("abcdefghijk", "Clip", "18", "140");
		// A converter package at versionCode 30 is installed in the shadow package manager before
		// the app starts.
		PackageInfo converter = new PackageInfo();
		converter.packageName = AppSettings.converterPackage;
		converter.versionCode = 30;
		shadowOf(f.host.app.getPackageManager()).installPackage(converter);
		TubeMate mate = f.start();
		// The MP3 row is matched by its label prefix, the audio word followed by "(MP3, ".
		String mp3 = mate.getString(R.string.w_audio) + "(MP3, ";
		f.share();
		f.resolution(mp3, 1000);
		Dialog warning = PlayerFixture.dialog();
		assertEquals(mate.getString(R.string.com_warn_aac), ((TextView) warning.findViewById(R.id.tv_infrom)).getText().toString());
		((CheckBox) warning.findViewById(R.id.cb_no_again)).setChecked(true);
		// the first button keeps the AAC stream
		warning.findViewById(R.id.btn_infrom_btn1).performClick();
		AppHost.idle(500);
		// The checkbox state is stored as l_aac_checked.
		assertTrue(f.prefs().getBoolean("l_aac_checked", false));
		ConvertTest.saveTags("Clip");
		DownloadItem item = mate.downloadService.getItems().get(0);
		// The kept stream is itag 140, saved as .m4a instead of .mp3.
		assertEquals(140, item.quality);
		assertTrue(item.getFullPath().endsWith("/mp3/Clip.m4a"));

		// With l_aac_checked set, the same choice goes straight to the tag dialog and skips the
		// warning.
		f.share();
		f.resolution(mp3, 1000);
		assertTrue(PlayerFixture.dialog() instanceof Mp3InfoDialog);
	}

	@Test
	public void hdStreamWarningCanBeTurnedOff() throws Exception {
		f.servePage("Clip");
		// l_ui.iplay.c is set before start, so the first 720p stream shows this warning instead of
		// the player question.
		f.prefs().edit().putBoolean("l_ui.iplay.c", true).commit();
		TubeMate mate = f.start();
		f.share();
		f.resolution("720p", 1001);
		Dialog warning = PlayerFixture.dialog();
		((CheckBox) warning.findViewById(R.id.cb_no_again)).setChecked(true);
		warning.findViewById(R.id.btn_infrom_btn1).performClick();
		AppHost.idle(500);
		f.surfaceCreated();
		assertTrue(f.plays("http://media.test/hd.mp4"));

		// With the warning turned off, a second 720p stream leaves the resolution dialog as the
		// latest one and plays hd.mp4 at once.
		f.key(KeyEvent.KEYCODE_BACK);
		Dialog resolutions = f.share();
		f.resolution(null, 1001);
		assertSame(resolutions, PlayerFixture.dialog());
		assertTrue(f.plays("http://media.test/hd.mp4"));
	}
}
