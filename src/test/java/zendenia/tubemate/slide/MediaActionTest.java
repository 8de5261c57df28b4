package zendenia.tubemate.slide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zendenia.tubemate.downloads.SelectableAdapter;

/** The resolution dialog's rules: the remembered format, the needed choice and the actions offered. */
@RunWith(RobolectricTestRunner.class)
public class MediaActionTest {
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
		f.resolution(null, 1001);
		assertEquals(f.mate.getString(R.string.parser_warn_select_resolution), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(f.players.isEmpty());
	}

	@Test
	public void aDirectVideoLinkIsOfferedForDownloadAndPlayOnly() throws Exception {
		f.start();
		f.deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://media.test/clip.mp4"), "video/mp4"));
		AppHost.waitFor(() -> f.mate.mediaAnalyzer.dialog != null);
		GridView grid = f.mate.mediaAnalyzer.dialog.findViewById(R.id.dlg_resolution_grid);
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
		assertTrue(f.plays("http://media.test/sd.mp4"));
		assertEquals("Clip", f.mate.mediaPlayerManager.titleView.getText().toString());
	}
}
