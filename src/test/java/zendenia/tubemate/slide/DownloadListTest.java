/*
 * Drives the download list screen under Robolectric, with media files placed under the app's
 * storage root and network answers set up through fx.server. Each test starts the app through the
 * fixture rule. It then works the list through menu ids, taps on items or the per-item action
 * dialog. Finally it checks files on disk, list rows, toasts and the intents the activity started.
 * Item fields and rows change after the calls that cause them return, so every check of them is
 * preceded by AppHost.waitFor or AppHost.idle.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.DownloadItem;

/** The download list page: its menu, a tap on an item and the actions of its "more" button. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {
	/**
	 * Each test gets a fresh fixture, and files made with DownloadFixture.file before fx.start()
	 * are already present as items once the app has started.
	 */
	@Rule
	public final DownloadFixture fx = new DownloadFixture();

	@Test
	public void refreshReadsTheFilesAgain() throws Exception {
		// The file starts at 1000 bytes, so the item's total is 1000; once the file is cut to 500
		// the row must read 500 of 1000, which is the "500 B(50%)" checked below.
		File clip = DownloadFixture.file("Video/Clip.mp4", 1000);
		fx.start();
		DownloadItem item = fx.item("Clip");
		fx.showList();
		// Rewriting the file changes only the disk; the item keeps its old byte count until menu
		// id 10 makes the list read the files again, which the wait below proves.
		Files.write(clip.toPath(), DownloadFixture.bytes(500));
		fx.menu(10);
		AppHost.waitFor(() -> item.downloadedBytes == 500);
		assertEquals("500 B(50%)", DownloadFixture.text(fx.row(item), R.id.dw_list_status));
	}

	@Test
	public void thumbnailTheServerFailsGivesWayToAFrameOfTheVideo() throws Exception {
		fx.youtubePage("thumbthumb1", "\"title\": \"Clip\", \"url_encoded_fmt_stream_map\": \"itag=18&size=640x360&url=http%3A%2F%2Fmedia.test%2Fc\"");
		fx.server.put("http://media.test/c", DownloadFixture.bytes(1000)).fail("http://i4.ytimg.com/vi/thumbthumb1/", 500);
		fx.start();
		fx.share("http://www.youtube.com/watch?v=thumbthumb1");
		fx.choose("MP4", 1000);
		AppHost.waitFor(() -> fx.item("Clip") != null && fx.item("Clip").state == 1);
		// A 12x9 frame is registered for the finished file's path; the wait below looks for a
		// width of 12 to tell that the row's image came from this frame and not from anywhere
		// else.
		ShadowMediaMetadataRetriever.addFrame(fx.item("Clip").getFullPath(), 1, Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888));
		fx.showList();
		AppHost.waitFor(() -> {
			// The first child is null until the list has laid out its row, so the lambda returns
			// false in that case instead of throwing.
			View row = fx.mate.listView.getChildAt(0);
			ImageView thumb = row == null ? null : row.findViewById(R.id.dw_list_image);
			return thumb != null && thumb.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 12;
		});
	}

	@Test
	public void addedFolderListsItsMediaFilesWithSubfolders() throws Exception {
		// Only the .mp4 inside the subfolder Live should be listed; the .txt next to it is not
		// media, so the adapter count below must be 1.
		File show = DownloadFixture.file("Music/Live/Show.mp4", 10);
		DownloadFixture.file("Music/Notes.txt", 10);
		fx.start();
		fx.showList();
		// Menu id 101 opens a folder chooser, and picking /Music adds that folder's media,
		// including those in subfolders, to the list.
		fx.menu(101);
		DownloadFixture.pickFolder("/Music");
		// Both conditions are needed: the item appears before the progress dialog is dismissed,
		// and the count is only final once the dialog is gone.
		AppHost.waitFor(() -> fx.item("Show") != null && fx.mate.progressDialog == null);
		assertEquals(1, fx.mate.itemAdapter.getCount());
		// For a file added from a folder, the row's description shows the directory that holds the
		// file.
		assertEquals(show.getParent(), DownloadFixture.text(fx.row(fx.item("Show")), R.id.dw_list_desc));
	}

	@Test
	public void deleteRemovesTheFileAndRemoveKeepsIt() throws Exception {
		File first = DownloadFixture.file("Video/First.mp4", 100);
		File second = DownloadFixture.file("Video/Second.mp4", 100);
		fx.start();
		DownloadItem one = fx.item("First");
		DownloadItem two = fx.item("Second");
		// Delete and remove are each confirmed in a dialog; delete takes the file off the disk,
		// while remove only drops the entry and leaves the file.
		fx.itemAction(one, R.string.dnlist_delete);
		DownloadFixture.confirm();
		fx.itemAction(two, R.string.dnlist_remove_from_list);
		DownloadFixture.confirm();
		AppHost.waitFor(() -> fx.mate.itemAdapter.getCount() == 0);
		assertFalse(first.exists());
		assertTrue(second.exists());
		// A new service built from stored state lists neither item, so removing an entry from the
		// list lasts beyond the running service.
		DownloadService again = Robolectric.buildService(DownloadService.class).create().get();
		assertEquals(0, again.getItems().size());
	}

	@Test
	public void moveGoesToTheChosenFolderAndCancelStays() throws Exception {
		File clip = DownloadFixture.file("Video/Clip.mp4", 100);
		// The target folder sits beside the clip, so the chooser path /Kept below resolves to
		// Video/Kept.
		Files.createDirectories(new File(AppSettings.storageRoot, "Video/Kept").toPath());
		fx.start();
		DownloadItem item = fx.item("Clip");
		fx.itemAction(item, R.string.dnlist_move_to);
		// Cancel in the folder chooser must leave the file where it was.
		ShadowDialog.getLatestDialog().findViewById(R.id.folderchooser_cancel).performClick();
		AppHost.idle(100);
		assertTrue(clip.exists());
		fx.itemAction(item, R.string.dnlist_move_to);
		DownloadFixture.pickFolder("/Kept");
		assertTrue(new File(AppSettings.storageRoot, "Video/Kept/Clip.mp4").isFile());
		// After the move the row's description changes from the old folder to that folder plus
		// /Kept.
		assertEquals(clip.getParent() + "/Kept", DownloadFixture.text(fx.row(item), R.id.dw_list_desc));
	}

	/** A device with a memory card: the system names a folder for the app on a second storage. */
	@Implements(className = "android.app.ContextImpl")
	public static class CardContextShadow extends ShadowContextImpl {
		/**
		 * Returns two directories: the usual one, and the same path with external-files replaced
		 * by memory-card, so index 1 is the second storage that moving to the card targets.
		 */
		@Implementation
		@Override
		protected File[] getExternalFilesDirs(String type) {
			File internal = getExternalFilesDir(type);
			return new File[] {internal, new File(internal.getPath().replace("external-files", "memory-card"))};
		}
	}

	@Test
	@Config(shadows = CardContextShadow.class)
	public void moveToSdCardGoesToTheSecondStorage() throws Exception {
		File clip = DownloadFixture.file("Video/Clip.mp4", 100);
		fx.start();
		DownloadItem item = fx.item("Clip");
		fx.itemAction(item, R.string.dnlist_move_ext);
		DownloadFixture.confirm();
		// The expected target keeps the clip's relative path Video/Clip.mp4 under the second
		// directory of the shadowed list.
		File moved = new File(fx.host.app.getExternalFilesDirs(null)[1], "Video/Clip.mp4");
		assertTrue(moved.getPath().contains("/memory-card/"));
		assertTrue(moved.isFile());
		assertFalse(clip.exists());
		assertEquals(moved.getParent(), DownloadFixture.text(fx.row(item), R.id.dw_list_desc));
	}

	@Test
	public void tapPlaysAudioInTheOtherPlayer() throws Exception {
		File song = DownloadFixture.file("mp3/Song.mp3", 100);
		// With the internal player off, a tap hands the file to another app through an activity
		// intent instead of playing it in place.
		fx.prefs.edit().putBoolean("pf.ui.internalplayer", false).commit();
		fx.start();
		fx.showList();
		// The click passes a null view and takes the item's position from the adapter, so it does
		// not depend on the row being laid out.
		fx.mate.listView.performItemClick(null, fx.mate.itemAdapter.getPosition(fx.item("Song")), 0);
		AppHost.idle(100);
		Intent play = shadowOf(fx.mate).getNextStartedActivity();
		assertEquals("file://" + song.getPath(), play.getDataString());
		assertEquals("audio/mp3", play.getType());
	}

	@Test
	public void postProcessingCanBeRetriedAndTheVideoPageOpened() throws Exception {
		fx.start();
		DownloadItem item = fx.downloadWithSeparateAudio("retrypost12", "Song");
		// Consumes the activity the download already started, so the intent read after the retry
		// can only come from the retry itself.
		shadowOf(fx.mate).getNextStartedActivity();
		// A converter answer for this item with CMD -2 and RESULT 1 counts as a failure: an error
		// toast naming the file, and state 8.
		fx.deliver(new Intent("EXTERN_CONVERT").putExtra("ID", item.kind).putExtra("CMD", -2).putExtra("RESULT", 1));
		assertEquals(fx.mate.getString(R.string.w_error) + ": " + item.getFullPath(), ShadowToast.getTextOfLatestToast());
		assertEquals(8, item.state);
		// Retrying the post job sends the same CMD -2 request again, with the item's full path as
		// OUTPUT.
		fx.itemAction(item, R.string.dnlist_retry_postjob);
		Intent convert = shadowOf(fx.mate).getNextStartedActivity();
		assertEquals(-2, convert.getIntExtra("CMD", 0));
		assertEquals(item.getFullPath(), convert.getStringExtra("OUTPUT"));
		// Going to the website switches the pager to page 0 and loads a page whose URL holds the
		// video id.
		fx.itemAction(item, R.string.dnlist_go_website);
		assertEquals(0, zendenia.ui.hscroll.HScrollView.getCurrentPage());
		assertTrue(fx.mate.webView.getUrl().contains("retrypost12"));
		// deleting it takes the video and audio parts and the pending job too
		fx.itemAction(item, R.string.dnlist_delete);
		DownloadFixture.confirm();
		AppHost.waitFor(() -> fx.item("Song") == null);
		assertEquals(0, fx.videoDir().list().length);
		assertTrue(fx.host.service.postJobs.isEmpty());
	}

	@Test
	public void converterResultsUpdateTheList() throws Exception {
		DownloadFixture.file("mp3/Tune.m4a", 100);
		DownloadFixture.file("Video/Clip.mp4", 100);
		fx.start();
		// tags rewritten (-4): the item takes the new size
		DownloadFixture.file("mp3/Tune.m4a", 120);
		// RESULT 0 gives a "completed" toast, and the item re-reads its file, so its total goes
		// from 100 to 120.
		fx.deliver(new Intent("EXTERN_CONVERT").putExtra("ID", fx.item("Tune").kind).putExtra("CMD", -4).putExtra("RESULT", 0));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(fx.mate.getString(R.string.w_completed)));
		assertEquals(120, fx.item("Tune").totalBytes);
		// audio extracted (-1): the new file is listed
		File mp3 = DownloadFixture.file("mp3/Clip.mp3", 300);
		// CMD -1 with an OUTPUT path adds that file as a new item, separate from the source clip.
		fx.deliver(new Intent("EXTERN_CONVERT").putExtra("ID", fx.item("Clip").kind).putExtra("CMD", -1)
				.putExtra("RESULT", 0).putExtra("OUTPUT", mp3.getPath()));
		AppHost.waitFor(() -> fx.item("Clip.mp3") != null);
		assertEquals(1, fx.item("Clip.mp3").state);
		// Three items: Tune.m4a, Clip.mp4 and the new Clip.mp3.
		assertEquals(3, fx.mate.itemAdapter.getCount());
	}
}
