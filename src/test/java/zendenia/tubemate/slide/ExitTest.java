/*
 * Walks the Back key through the layers of the main screen, using the CoreTestBase helpers start,
 * key, menu, click and latestAlert. Each press must close one layer in turn, first the help
 * overlay, then the address panel, the toolbar menu and the list page, then it steps back through
 * web history, and only after that asks to exit. The other tests answer that question with no,
 * with keep on while a download runs, or with exit, and check what each answer leaves behind.
 */
package zendenia.tubemate.slide;

import static zendenia.tubemate.slide.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zendenia.ui.hscroll.HScrollView;

/** The Back key's chain and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest extends CoreTestBase {

	@Test
	public void backClosesPanelsThenPagesThenHistoryThenAsksToExit() {
		TubeMate mate = start();
		ViewGroup help = mate.findViewById(R.id.main_overlay_layout);
		// The first start fills the overlay with help, which the first Back must remove.
		assertTrue(help.getChildCount() > 0);
		key(mate, KeyEvent.KEYCODE_BACK);
		assertEquals(0, help.getChildCount());
		// The drawer icon opens a panel inside main_overlay_url; the idle lets it open before Back
		// is pressed.
		mate.findViewById(R.id.title_ic_drawer).performClick();
		AppHost.idle(500);
		key(mate, KeyEvent.KEYCODE_BACK);
		assertEquals(0, ((ViewGroup) mate.findViewById(R.id.main_overlay_url)).getChildCount());
		key(mate, KeyEvent.KEYCODE_MENU);
		key(mate, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, mate.findViewById(R.id.main_toolbar_menu).getVisibility());
		menu(mate, R.string.w_downloads);
		help.removeAllViews(); // the list page's help
		key(mate, KeyEvent.KEYCODE_BACK);
		// Back on the list page returns the scroller to page 0.
		assertEquals(0, HScrollView.getCurrentPage());
		shadowOf(mate.webView).pushEntryToHistory("http://m.youtube.com/watch?v=abcdefghijk");
		// With two history entries, Back first returns to the video page, and only the next Back
		// asks to exit.
		shadowOf(mate.webView).pushEntryToHistory(HOME);
		key(mate, KeyEvent.KEYCODE_BACK);
		assertEquals("http://m.youtube.com/watch?v=abcdefghijk", mate.webView.getUrl());
		key(mate, KeyEvent.KEYCODE_BACK);
		assertEquals(mate.getString(R.string.com_ask_exit), shadowOf(latestAlert()).getMessage().toString());
	}

	@Test
	public void answeringNoStaysAndBackAsksAgain() {
		TubeMate mate = start();
		key(mate, KeyEvent.KEYCODE_BACK); // the first-run help
		key(mate, KeyEvent.KEYCODE_BACK);
		AlertDialog first = latestAlert();
		click(first, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(mate.isFinishing());
		key(mate, KeyEvent.KEYCODE_BACK);
		// Each Back builds a new exit dialog rather than showing the dismissed one again.
		assertNotSame(first, latestAlert());
		assertTrue(latestAlert().isShowing());
	}

	@Test
	public void keepOnLeavesWhileTheDownloadGoesOn() {
		// backWhileDownloading returns a screen that is asking to exit while a download runs,
		// where the negative button reads keep on.
		TubeMate mate = backWhileDownloading();
		DownloadService service = mate.downloadService;
		assertEquals(mate.getString(R.string.w_keep_on), latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(mate.isFinishing());
		assertTrue(service.isDownloading());
		// The download is cancelled and awaited so that its thread does not outlive the test.
		service.cancelAll();
		waitFor(() -> !service.isDownloading());
	}

	@Test
	public void explicitExitForgetsTheLastPage() {
		TubeMate mate = start();
		key(mate, KeyEvent.KEYCODE_BACK);
		key(mate, KeyEvent.KEYCODE_BACK);
		click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(mate.isFinishing());
		// Pausing and stopping the activity is when the last page is stored; after an explicit
		// exit, the test expects an empty string there.
		host.tubeMate.pause().stop();
		assertEquals("", prefs.getString("l_last_url", null));
	}
}
