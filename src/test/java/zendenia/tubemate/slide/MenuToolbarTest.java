/*
 * Drives the options menus of the browser page and the list page, and the URL panel, on a started
 * TubeMate. Each test checks the intent, preference, dialog or view that an entry leaves behind.
 * Helpers from the base class start the app, pick menu entries by string id, send keys and deliver
 * intents. The test server supplies the help page's base address and a proxy.
 */
package zendenia.tubemate.slide;

import static zendenia.tubemate.slide.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zendenia.tubemate.dialog.FolderChooserDialog;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.webbridge.JsCallbackBridge;

/** Options menu entries of both pages, and the URL panel. */
@RunWith(RobolectricTestRunner.class)
public class MenuToolbarTest extends CoreTestBase {

	@Test
	public void helpOpensTheServersHelpPage() {
		TubeMate mate = start();
		menu(mate, R.string.w_help);
		Intent help = shadowOf(mate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(server.base() + "/help/", help.getDataString());
	}

	@Test
	public void browserPageEntriesMoveInHistoryAndOpenPanelsPlayerAndExit() {
		TubeMate mate = start();
		key(mate, KeyEvent.KEYCODE_BACK); // the first-run help
		// Two history entries, a watch page and then HOME, let back and forward be checked through
		// the web view's URL. Each panel opened from the menu is closed with the back key before
		// the next entry is picked.
		shadowOf(mate.webView).pushEntryToHistory("http://m.youtube.com/watch?v=abcdefghijk");
		shadowOf(mate.webView).pushEntryToHistory(HOME);
		menu(mate, R.string.w_back);
		assertEquals("http://m.youtube.com/watch?v=abcdefghijk", mate.webView.getUrl());
		menu(mate, R.string.w_forward);
		assertEquals(HOME, mate.webView.getUrl());
		menu(mate, R.string.w_url);
		assertTrue(((ViewGroup) mate.findViewById(R.id.main_overlay_url)).getChildCount() > 0);
		key(mate, KeyEvent.KEYCODE_BACK);
		menu(mate, R.string.w_player);
		assertTrue(mate.mediaPlayerManager.playerLayout.getChildCount() > 0);
		key(mate, KeyEvent.KEYCODE_BACK);
		menu(mate, R.string.w_playlist);
		assertEquals(View.VISIBLE, mate.sidePanel.container.getVisibility());
		menu(mate, R.string.w_exit);
		// Exit asks first: the latest alert must carry the exit question.
		assertEquals(mate.getString(R.string.com_ask_exit), shadowOf(latestAlert()).getMessage().toString());
	}

	@Test
	public void searchButtonOnAFilteredListShowsTheWholeListAgain() {
		TubeMate mate = start();
		menu(mate, R.string.w_downloads);
		deliver(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cats"));
		waitFor(() -> recentCount() == 1); // the search is remembered by a thread of its own
		// With the list filtered by the delivered search, the toolbar search button must clear the
		// filter.
		mate.findViewById(R.id.toolbar_search).performClick();
		AppHost.idle(10);
		assertFalse(mate.itemAdapter.isFiltered());
	}

	@Test
	public void listPageSortChoiceIsKept() {
		TubeMate mate = start();
		menu(mate, R.string.w_downloads);
		menu(mate, R.string.w_sort);
		// Picking the second sort item stores "1" as a string. The static sort mode is reset
		// afterwards because a static field outlives this test and would carry into later ones.
		shadowOf(latestAlert()).clickOnItem(1);
		assertEquals("1", prefs.getString("pref_sort", null));
		DownloadItem.sortMode = 0;
	}

	@Test
	public void listPageAddFolderOpensTheFolderChooser() {
		TubeMate mate = start();
		menu(mate, R.string.w_downloads);
		menu(mate, R.string.folderchooser_add);
		assertTrue(ShadowDialog.getLatestDialog() instanceof FolderChooserDialog);
	}

	@Test
	public void urlPanelSiteOpensAndALeftFlingCloses() {
		TubeMate mate = start();
		mate.findViewById(R.id.title_ic_drawer).performClick();
		AppHost.idle(500);
		ListView sites = mate.findViewById(R.id.main_url_list);
		// Position 1 with id 1 picks the second site, which must load its touch address.
		sites.performItemClick(null, 1, 1); // second site of the list
		AppHost.idle(500);
		assertEquals("http://touch.dailymotion.com", mate.webView.getUrl());
		mate.findViewById(R.id.title_ic_drawer).performClick();
		AppHost.idle(500);
		sites = mate.findViewById(R.id.main_url_list);
		long t = SystemClock.uptimeMillis();
		// A nearly level swipe from x 400 to x 50 within 40 ms, with y drifting only from 100 to
		// 110, is the left fling that must empty the URL overlay.
		sites.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		sites.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 105, 0));
		sites.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 110, 0));
		AppHost.idle(500);
		assertEquals(0, ((ViewGroup) mate.findViewById(R.id.main_overlay_url)).getChildCount());
	}

	@Test
	public void downloadButtonAppearsForAPageVideoAndAnalysesIt() {
		// Points the connection proxy preference at the test server's proxy before the app starts.
		prefs.edit().putString("pref_conn_proxy", server.proxy()).commit();
		TubeMate mate = start();
		View download = mate.findViewById(R.id.toolbar_download);
		// The download button stays hidden until the page's script interface, registered as
		// "tubemate", is called with a video. Clicking the button then shows the analysing
		// progress dialog.
		assertEquals(View.GONE, download.getVisibility());
		((JsCallbackBridge) shadowOf(mate.webView).getJavascriptInterface("tubemate"))
				.a(0, new String[] {"http://media.test/videos/clip-0001.mp4", "Clip"});
		AppHost.idle(100);
		assertEquals(View.VISIBLE, download.getVisibility());
		download.performClick();
		assertEquals(mate.getString(R.string.parser_analyze_video), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
	}
}
