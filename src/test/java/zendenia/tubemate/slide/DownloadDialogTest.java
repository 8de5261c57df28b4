/*
 * Opens DownloadDialog directly with the action strings other apps send (DDialog.DOWN,
 * DDialog.EDIT_INFO, DDialog.CONVERT), or with only an item's kind in EXTRA_UID for a finished
 * job. It checks the downloaded bytes, the tags written into files and the converter handoffs. The
 * DownloadFixture rule serves files from a FakeServer through the app's proxy and starts TubeMate,
 * and each test calls fx.start() before open(). Results are read from the service's items,
 * MediaInfoStore, and the intents recorded by the dialog's shadow.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import zendenia.media.FileInfo;
import zendenia.media.MediaInfoStore;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.DownloadItem;

/** The download dialog: the actions other apps send it, and a finished job's buttons. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
	@Rule
	public final DownloadFixture fx = new DownloadFixture();

	DownloadDialog open(Intent intent) {
		// setClass points the intent at DownloadDialog whatever component it carried. setup runs
		// the activity through its creation and resume before the 100 ms idle.
		DownloadDialog dialog = Robolectric.buildActivity(DownloadDialog.class, intent.setClass(fx.host.app, DownloadDialog.class)).setup().get();
		AppHost.idle(100);
		return dialog;
	}

	static void type(DownloadDialog dialog, int field, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
	}

	/** A playable MP3: ten silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz). */
	static byte[] mp3() {
		// The loop stamps the same three header bytes at offsets 0, 417, 834 … 3753, which is ten
		// frames since 4170 / 417 = 10, and leaves every other byte zero.
		byte[] data = new byte[4170];
		for (int i = 0; i < data.length; i += 417) {
			data[i] = (byte) 0xFF;
			data[i + 1] = (byte) 0xFB;
			data[i + 2] = (byte) 0x90;
		}
		return data;
	}

	@Test
	public void downActionDownloadsWithTheGivenTags() throws Exception {
		byte[] audio = DownloadFixture.bytes(3000);
		fx.server.put("http://media.test/song.m4a", audio);
		fx.start();
		File target = new File(AppSettings.storageRoot, "mp3/Song.m4a");
		DownloadDialog dialog = open(new Intent("DDialog.DOWN").putExtra("site", 1).putExtra("vid", "song1234567")
				.putExtra("path", target.getPath()).putExtra("fmt", 140).putExtra("url", "http://media.test/song.m4a"));
		// With no title extra, the title field is filled from the path's file name without its
		// extension: "Song.m4a" gives "Song".
		assertEquals("Song", DownloadFixture.text(dialog.getWindow().getDecorView(), R.id.EditTitle));
		type(dialog, R.id.EditArtist, "Band");
		dialog.findViewById(R.id.ButtonSaveMP3_2).performClick();
		// State 8 is awaited, and the item is looked up by the file-name prefix "Song".
		AppHost.waitFor(() -> fx.item("Song") != null && fx.item("Song").state == 8);
		assertArrayEquals(audio, Files.readAllBytes(target.toPath()));
		assertEquals("Band", fx.item("Song").fileInfo.artist);
	}

	@Test
	public void editInfoWritesTheTagsIntoTheFile() throws Exception {
		File song = DownloadFixture.file("mp3/Tune.mp3", 0);
		Files.write(song.toPath(), mp3());
		fx.start();
		// a device whose CPU needs no help from the converter app for tags
		AppSettings.cpuCompatMode = false;
		DownloadItem item = fx.item("Tune");
		// EXTRA_UID carries the item's kind, which is how the dialog finds the file to edit.
		DownloadDialog dialog = open(new Intent("DDialog.EDIT_INFO").putExtra(Intent.EXTRA_UID, item.kind));
		assertEquals("Tune", DownloadFixture.text(dialog.getWindow().getDecorView(), R.id.EditTitle));
		type(dialog, R.id.EditTitle, "New \"tune\"");
		type(dialog, R.id.EditAlbum, "A|B");
		dialog.findViewById(R.id.ButtonSaveMP3_2).performClick();
		AppHost.waitFor(() -> MediaInfoStore.read(fx.host.app, song.getPath()) != null);
		FileInfo tags = MediaInfoStore.read(fx.host.app, song.getPath());
		// A double quote in the title becomes a single quote, and the bar in "A|B" becomes "-", so
		// the values cannot break the "|"-separated tag list.
		assertEquals("New 'tune'", tags.title);
		assertEquals("A-B", tags.album);
		Intent back = shadowOf(dialog).getNextStartedActivity();
		// When it is done, the dialog starts a tm.T intent whose msg begins with
		// mp3edit_completed.
		assertEquals("tm.T", back.getAction());
		assertTrue(back.getStringExtra("msg").startsWith(fx.mate.getString(R.string.mp3edit_completed)));
	}

	@Test
	public void finishedJobOffersPlayAndExtractAudio() throws Exception {
		fx.server.put("http://media.test/clip.mp4", DownloadFixture.bytes(3000));
		fx.installConverter();
		fx.start();
		DownloadItem item = fx.download("http://media.test/clip.mp4", "Clip");
		AppHost.waitFor(() -> item.state == 1);
		DownloadDialog dialog = open(new Intent().putExtra(Intent.EXTRA_UID, item.kind));
		// 3000 bytes / 1024 ≈ 2.93, shown as "2.9 KB" on both sides at 100%.
		assertTrue(DownloadFixture.text(dialog.getWindow().getDecorView(), R.id.TextViewStatus).startsWith("2.9 KB/2.9 KB (100%, "));
		dialog.findViewById(R.id.ButtonPlay).performClick();
		AppHost.idle(100);
		Intent play = shadowOf(dialog).getNextStartedActivity();
		assertEquals("file://" + item.getFullPath(), play.getDataString());
		assertEquals("video/*", play.getType());
		// A fresh dialog is opened for the finished job, whose ButtonCancel is relabelled
		// down_extract_audio.
		DownloadDialog done = open(new Intent().putExtra(Intent.EXTRA_UID, item.kind));
		Button extract = done.findViewById(R.id.ButtonCancel);
		assertEquals(fx.mate.getString(R.string.down_extract_audio), extract.getText().toString());
		extract.performClick();
		done.findViewById(R.id.ButtonSaveMP3_2).performClick();
		AppHost.waitFor(() -> shadowOf(done).peekNextStartedActivity() != null);
		// this ARMv7 device leaves the extraction to the converter app
		Intent convert = shadowOf(done).getNextStartedActivity();
		assertEquals("EXTERN_CONVERT", convert.getAction());
		assertEquals(-1, convert.getIntExtra("CMD", 0));
		assertEquals(item.getFullPath(), convert.getStringExtra("INPUT"));
	}

	@Test
	public void convertActionHandsTheItemAndItsTagsToTheConverter() throws Exception {
		File clip = DownloadFixture.file("Video/Clip.mp4", 100);
		fx.installConverter();
		fx.start();
		DownloadDialog dialog = open(new Intent("DDialog.CONVERT").putExtra(Intent.EXTRA_UID, fx.item("Clip").kind));
		assertEquals("Clip", DownloadFixture.text(dialog.getWindow().getDecorView(), R.id.EditTitle));
		type(dialog, R.id.EditArtist, "Band");
		dialog.findViewById(R.id.ButtonSaveMP3_2).performClick();
		AppHost.waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null);
		Intent convert = shadowOf(dialog).getNextStartedActivity();
		assertEquals("EXTERN_CONVERT", convert.getAction());
		assertEquals(-1, convert.getIntExtra("CMD", 0));
		assertEquals(clip.getPath(), convert.getStringExtra("INPUT"));
		// The exact string shows the order title, album, artist, and that an empty album is still
		// sent as "album=".
		assertEquals("|-metadata|title=Clip|-metadata|album=|-metadata|artist=Band", convert.getStringExtra("META"));
		// The dialog finishes right after handing the job to the converter.
		assertTrue(dialog.isFinishing());
	}
}
