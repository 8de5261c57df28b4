/*
 * Checks the warnings shown before a downloaded file is handed to an outside player: the FLV
 * warning with its "don't ask again" box, and the caption warning that sends the video to an
 * installed player able to show captions. PlayerFixture supplies the media files, app start and
 * taps.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Warnings before playing a file in an outside player, with their "don't ask again" boxes. */
@RunWith(RobolectricTestRunner.class)
public class WarningsTest {
	@Rule
	public final PlayerFixture f = new PlayerFixture();

	@Test
	public void flvWarningBeforeAnOutsidePlayerCanBeTurnedOff() throws Exception {
		File flv = PlayerFixture.media("Video/v.flv");
		// With the internal player off, the FLV file goes to an outside player and the warning
		// appears first.
		f.prefs().edit().putBoolean("pf.ui.internalplayer", false).commit();
		f.start();
		f.tapFile("v.flv");
		Dialog warning = PlayerFixture.dialog();
		((CheckBox) warning.findViewById(R.id.cb_no_again)).setChecked(true);
		// btn1 continues to the player; the box was checked first so its choice is saved.
		warning.findViewById(R.id.btn_infrom_btn1).performClick();
		AppHost.idle(500);
		Intent view = shadowOf(f.mate).getNextStartedActivity();
		assertEquals("file://" + flv.getPath(), view.getDataString());
		assertEquals("video/*", view.getType());

		f.tapFile("v.flv");
		// The latest dialog is still the first warning, so no new one appeared and the player
		// starts directly.
		assertSame(warning, PlayerFixture.dialog());
		assertEquals("file://" + flv.getPath(), shadowOf(f.mate).getNextStartedActivity().getDataString());
	}

	@Test
	public void captionedVideoWarnsThenOpensAPlayerThatShowsCaptions() throws Exception {
		File video = PlayerFixture.media("Video/v.mp4");
		// An .smi file beside the mp4 is what makes the video count as captioned.
		PlayerFixture.media("Video/v.smi");
		PackageInfo player = new PackageInfo();
		// Installs a package under this name so the app finds a player that shows captions.
		player.packageName = "com.mxtech.videoplayer.ad";
		shadowOf(f.host.app.getPackageManager()).installPackage(player);
		f.start();
		f.tapFile("v.mp4");
		PlayerFixture.dialog().findViewById(R.id.btn_infrom_btn1).performClick();
		AppHost.idle(500);
		Intent view = shadowOf(f.mate).getNextStartedActivity();
		// The intent is sent to that package, and no internal player was opened.
		assertEquals(player.packageName, view.getPackage());
		assertEquals("file://" + video.getPath(), view.getDataString());
		assertTrue(f.players.isEmpty());
	}
}
