/*
 * Exercises the playlists overlay: moving and deleting songs and playlists by dragging onto the
 * strip, renaming and retyping through the edit dialog, saving the queue and filing pages from the
 * resolution dialog. Each test writes plist files or serves pages, starts the app through
 * PlayerFixture, and checks the overlay and the .plist files it writes. Those files are written on
 * their own thread, so assertHolds polls them. drag and touch send raw MotionEvents to
 * DragSortListView and idle between them, so timed gestures such as the long press see real gaps.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.Playlist;
import zendenia.ui.DragSortListView;

/** The playlists overlay: editing, drag and drop, and the files it keeps. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	@Rule
	public final PlayerFixture f = new PlayerFixture();
	/**
	 * These are three short MP3s under mp3/, written again before each test.
	 */
	File a, b, c;

	@Before
	public void setUp() throws Exception {
		a = PlayerFixture.media("mp3/a.mp3");
		b = PlayerFixture.media("mp3/b.mp3");
		c = PlayerFixture.media("mp3/c.mp3");
	}

	static void assertHolds(File file, String text) {
		AppHost.waitFor(() -> PlayerFixture.holds(file, text));
	}

	/** Long-presses row from, drags it to y (in the list) and lets go. */
	static void drag(DragSortListView list, int from, int y) {
		// Positions are in list coordinates. The drag starts at the vertical middle of the row.
		View row = list.getChildAt(from);
		float x = 5, y0 = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The 1000 ms idle after ACTION_DOWN holds the press long enough to count as a long press
		// before any move.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		AppHost.idle(1000);
		// There are four moves, each a quarter of the way. For example, from y0 30 to y 130 they
		// go to 55, 80, 105 and 130.
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i, MotionEvent.ACTION_MOVE, x, y0 + (y - y0) * i / 4, 0));
			AppHost.idle(50);
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle(500);
	}

	/** Touches the list at y and lets go after the time. */
	static void touch(DragSortListView list, float y, long held) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		AppHost.idle(held);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + held, MotionEvent.ACTION_UP, 5, y, 0));
		AppHost.idle(500);
	}

	/**
	 * The helper clicks the button and fills the latest dialog, but does not close it, so the
	 * caller chooses submit or cancel.
	 */
	Dialog edit(int button, String title, boolean video) {
		f.click(button);
		Dialog dialog = PlayerFixture.dialog();
		((EditText) dialog.findViewById(R.id.input_text)).setText(title);
		((RadioButton) dialog.findViewById(video ? R.id.playlist_edit_video : R.id.playlist_edit_audio)).setChecked(true);
		return dialog;
	}

	@Test
	public void songsAreMovedAndDroppedOnTheStripToDelete() throws Exception {
		File mix = PlayerFixture.plist("Mix", 0, a, b, c);
		f.start();
		DragSortListView songs = f.openPlaylist("Mix").itemList;
		// dropped after the last song
		drag(songs, 0, songs.getChildAt(2).getBottom() + 20);
		assertHolds(mix, "0\nL\t" + b + "\nL\t" + c + "\nL\t" + a + "\n");
		// After the move, row 1 is c. Dropping it at -100, above the list, deletes it and leaves b
		// then a.
		drag(songs, 1, -100);
		assertHolds(mix, "0\nL\t" + b + "\nL\t" + a + "\n");
	}

	@Test
	public void aDragStartedOnNoRowLeavesTheNextTapATap() throws Exception {
		PlayerFixture.plist("Mix", 0, a, b);
		f.start();
		DragSortListView songs = f.openPlaylist("Mix").itemList;
		View second = songs.getChildAt(1);
		// a touch under the songs, then a long press reported for the first song (as a key's is)
		touch(songs, second.getBottom() + 50, 50);
		songs.getOnItemLongClickListener().onItemLongClick(songs, songs.getChildAt(0), 0, 0);
		// A tap on the second row must still play b instead of being taken as a drag.
		touch(songs, second.getTop() + second.getHeight() / 2f, 50);
		assertTrue(f.plays(b.getPath()));
	}

	@Test
	public void playlistsAreDeletedOnTheStripButNotTheQueue() throws Exception {
		File mix = PlayerFixture.plist("Mix", 0, a);
		f.start();
		PlaylistSlide slide = f.openPlaylist("Mix");
		slide.pager.setCurrentItem(0);
		AppHost.idle(500);
		// Row 0 is the queue and row 1 is Mix. Dragging the queue to the strip keeps it, while
		// dragging Mix deletes its file.
		drag(slide.playlistList, 0, -100);
		drag(slide.playlistList, 1, -100);
		assertFalse(mix.exists());
		assertEquals(1, slide.playlists.size());
	}

	@Test
	public void editingKeepsTheNameUnlessTakenAndCancelChangesNothing() throws Exception {
		File mix = PlayerFixture.plist("Mix", 0, a);
		PlayerFixture.plist("Rock", 0, b);
		f.start();
		PlaylistSlide slide = f.openPlaylist("Mix");
		// Keeping the name but choosing video rewrites the file with type 1.
		edit(R.id.playlist_edit, "Mix", true).findViewById(R.id.w_submit).performClick();
		assertHolds(mix, "1\nL\t" + a + "\n");

		// "Rock" is taken, so Mix is renamed "Rock (1)" and its old file is removed.
		edit(R.id.playlist_edit, "Rock", true).findViewById(R.id.w_submit).performClick();
		assertFalse(mix.exists());
		assertTrue(new File(mix.getParent(), "Rock (1).plist").exists());

		// Cancel leaves both the title and the type as they were.
		edit(R.id.playlist_edit, "Other", false).findViewById(R.id.w_cancel).performClick();
		assertEquals("Rock (1)", slide.currentPlaylist.title);
		assertEquals(1, slide.currentPlaylist.type);
	}

	@Test
	public void savingTheQueueCopiesItIntoANewPlaylist() throws Exception {
		f.start();
		f.fileAction("a.mp3", f.mate.getString(R.string.parser_add_playlist));
		PlaylistSlide slide = f.mate.sidePanel;
		// The queue's row carries the w_playlist title.
		PlayerFixture.pick(slide.playlistList, f.mate.getString(R.string.w_playlist));
		// Submitting with an empty title gives a new playlist named w_playlist plus " (1)". The
		// queue still holds its one song.
		edit(R.id.playlist_edit, "", false).findViewById(R.id.w_submit).performClick();
		String name = f.mate.getString(R.string.w_playlist) + " (1)";
		assertEquals(name, slide.currentPlaylist.title);
		assertHolds(new File(AppSettings.appDataDir, "playlist/" + name + ".plist"), "0\nL\t" + a + "\n");
		assertEquals(1, ((Playlist) slide.playlists.get(0)).songs.size());
	}

	@Test
	public void aPageIsFiledFromTheResolutionDialogWithItsFormat() throws Exception {
		f.servePage("Clip");
		f.start();
		f.share();
		// Action 1008 opens the overlay to file the page at the chosen 360p format.
		f.resolution("360p", 1008);
		PlaylistSlide slide = f.mate.sidePanel;
		edit(R.id.playlist_add, "Web", true).findViewById(R.id.w_submit).performClick();
		PlayerFixture.pick(slide.playlistList, "Web");
		// The saved line records itag 18, the format of the 360p row.
		assertHolds(new File(AppSettings.appDataDir, "playlist/Web.plist"), "1\nS\t1\tabcdefghijk\tClip\t18\n");
	}

	@Test
	public void aSongsWebButtonOpensItsPage() throws Exception {
		PlayerFixture.plist("Web", "1\nS\t1\tabcdefghijk\tClip\t18\n");
		f.start();
		PlaylistSlide slide = f.openPlaylist("Web");
		// The second button on a song row opens its page in the web view and hides the overlay.
		slide.itemList.getChildAt(0).findViewById(R.id.playlist_item_btn2).performClick();
		AppHost.idle(1000);
		assertTrue(f.mate.webView.getUrl().contains("abcdefghijk"));
		assertEquals(View.GONE, slide.container.getVisibility());
	}

	@Test
	public void aListPageFilesEachVideoThatHasTheFormat() throws Exception {
		// The list page names two videos. One is served only in itag 18, and Two only in itag 22.
		f.server.put("http://www.youtube.com/playlist?list=PLhits", "<title>Hits - YouTube</title>"
				+ "<a data-video-id=\"one00000000\" data-title=\"One\"><a data-video-id=\"two00000000\" data-title=\"Two\">");
		f.servePage("one00000000", "One", "18");
		f.servePage("two00000000", "Two", "22");
		f.start();
		f.share("http://www.youtube.com/playlist?list=PLhits");
		// Filing at 360p keeps only the videos that have itag 18, so the queue gets One alone.
		f.resolution("360p", 1008);
		PlaylistSlide slide = f.mate.sidePanel;
		PlayerFixture.pick(slide.playlistList, f.mate.getString(R.string.w_playlist));
		Playlist queue = (Playlist) slide.playlists.get(0);
		assertEquals(1, queue.songs.size());
		assertEquals("One", queue.songs.get(0).getTitle());
	}
}
