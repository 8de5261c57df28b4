/*
 * Checks the resolution dialog that opens when a video is shared, through the PlayerFixture rule,
 * which serves a page titled "Clip", starts the app and picks formats and actions by id. The tests
 * cover a remembered format stepping down to one the video has, and the warning when an action
 * comes before a format. They also cover the actions offered for a direct link, sending the stream
 * to an outside player and back, the thumbnail, the grid's columns per orientation and the share
 * choices.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Surface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.SelectableAdapter;

/** The resolution dialog's rules: the remembered format, the needed choice and the actions offered. */
@RunWith(RobolectricTestRunner.class)
public class MediaActionTest {
	/**
	 * A fresh fixture for each test, set up and torn down around it as a JUnit rule.
	 */
	@Rule
	public final PlayerFixture f = new PlayerFixture();

	@Before
	public void setUp() throws Exception {
		f.servePage("Clip");
	}

	@Test
	public void aRememberedFormatTheVideoLacksStepsDownTheTable() throws Exception {
		f.start();
		f.share();
		f.resolution(null, 300);
		// 1080p (37) was chosen for an earlier video
		f.prefs().edit().putInt("l_dc_res" + f.mate.linkResolver.getCurrentUrlType(), 37).commit();
		ListView rows = f.share().findViewById(R.id.list_list);
		SelectableAdapter adapter = (SelectableAdapter) rows.getAdapter();
		assertTrue(adapter.getItem(adapter.selectedPosition).toString().startsWith("720p"));
	}

	@Test
	public void actionsWaitForAChosenFormat() throws Exception {
		f.start();
		Dialog dialog = f.share();
		// Choosing action 1001 with no format selected must only warn with a toast: the dialog
		// stays up and no player is created.
		f.resolution(null, 1001);
		assertEquals(f.mate.getString(R.string.parser_warn_select_resolution), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(f.players.isEmpty());
	}

	@Test
	public void aDirectVideoLinkIsOfferedForDownloadAndPlayOnly() throws Exception {
		f.start();
		f.deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://media.test/clip.mp4"), "video/mp4"));
		AppHost.waitFor(() -> f.mate.mediaActionHandler.dialog != null);
		GridView grid = f.mate.mediaActionHandler.dialog.findViewById(R.id.dlg_resolution_grid);
		// Collects the grid's item ids in order; a direct file link must offer exactly these four.
		long[] ids = new long[grid.getAdapter().getCount()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = grid.getAdapter().getItemId(i);
		}
		assertArrayEquals(new long[] {1000, 1001, 1002, 300}, ids);
		// its only format is chosen already
		f.resolution(null, 1002);
		assertTrue(f.plays("http://media.test/clip.mp4"));
		assertEquals(View.GONE, f.mate.mediaPlayerManager.videoLayer.getVisibility());
	}

	@Test
	public void theOutsidePlayerChoiceSendsTheStreamOutAndBackIfNoneTakesIt() throws Exception {
		f.start();
		f.share();
		f.resolution("360p", 1001);
		PlayerFixture.dialog().findViewById(R.id.btn_infrom_btn2).performClick();
		AppHost.idle(500);
		assertFalse(f.prefs().getBoolean("pf.ui.internalplayer", true));
		Intent out = shadowOf(f.mate).getNextStartedActivity();
		assertEquals("http://media.test/sd.mp4", out.getDataString());
		assertEquals("video/*", out.getType());
		// no other player: the launcher hands the intent back to the app
		f.deliver(out);
		f.surfaceCreated();
		// Once delivered back, the stream plays in the app's own player under the served page's
		// title.
		assertTrue(f.plays("http://media.test/sd.mp4"));
		assertEquals("Clip", f.mate.mediaPlayerManager.titleView.getText().toString());
	}

	@Test
	public void theDialogShowsTheVideosThumbnail() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 12 by 9 PNG is served at the video's thumbnail URL, and the cached file for the id is
		// deleted so the dialog must fetch it. The wait ends once the shown bitmap is 12 pixels
		// wide.
		ImageIO.write(new BufferedImage(12, 9, BufferedImage.TYPE_INT_RGB), "png", png);
		f.server.put("http://i4.ytimg.com/vi/abcdefghijk/default.jpg", png.toByteArray());
		new File(DownloadItem.thumbnailDir, "abcdefghijk.jpg").delete();
		f.start();
		ImageView image = f.share().findViewById(R.id.list_image);
		AppHost.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 12);
	}

	@Test
	public void theActionGridHasSixColumnsInLandscapeAndThreeInPortrait() throws Exception {
		f.start();
		// Rotating the default display by 90 degrees opens the dialog in landscape. Later changes
		// go through configurationChange with an explicit orientation, and the same grid must
		// switch between 6 and 3 columns each time.
		shadowOf(f.mate.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		GridView grid = f.share().findViewById(R.id.dlg_resolution_grid);
		AppHost.idle(100);
		assertEquals(6, grid.getNumColumns());
		Configuration config = new Configuration(f.mate.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		f.host.tubeMate.configurationChange(config);
		AppHost.idle(100);
		assertEquals(3, grid.getNumColumns());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		f.host.tubeMate.configurationChange(config);
		AppHost.idle(100);
		assertEquals(6, grid.getNumColumns());
	}

	@Test
	public void shareOffersTheShareChoicesAndSendsTheMessage() throws Exception {
		f.start();
		f.share();
		// Action 8 with the 360p row closes the resolution dialog and opens a list whose items are
		// the share string array.
		f.resolution("360p", 8);
		assertNull(f.mate.mediaActionHandler.dialog);
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(f.mate.getResources().getStringArray(R.array.share), shadowOf(choices).getItems());
		// "Write a message"
		shadowOf(choices).clickOnItem(2);
		AppHost.idle(100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		// Confirming the message dialog starts a chooser that wraps a plain-text ACTION_SEND
		// intent.
		Intent chooser = shadowOf(f.mate).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
	}
}
