/*
 * Sends intents to the running main screen through CoreTestBase's deliver and checks what each one
 * does. The intents cover voice and typed searches, clearing search history, download suggestions,
 * shared and app-scheme video links, a video stream, and the tm.* command actions. The command
 * helper builds an explicit intent for TubeMate with the given action, and tm.C takes its
 * sub-command from EXTRA_UID. A test that saves a search waits on recentCount, because a separate
 * thread writes the search and must finish before the test ends.
 */
package zendenia.tubemate.slide;

import static zendenia.tubemate.slide.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.ui.hscroll.HScrollView;

/** The commands the main screen takes as intents: search, shared links, video links and tm.* commands. */
@RunWith(RobolectricTestRunner.class)
public class IntentCommandsTest extends CoreTestBase {

	static Intent command(String action) {
		// Setting the class makes the intent explicit, so it reaches TubeMate whatever its action
		// is.
		return new Intent(action).setClass(org.robolectric.RuntimeEnvironment.getApplication(), TubeMate.class);
	}

	@Test
	public void voiceResultsAskWhichOneToSearch() {
		TubeMate mate = start();
		deliver(new Intent(Intent.ACTION_SEARCH)
				.putStringArrayListExtra("android.speech.extra.RESULTS", new ArrayList<>(Arrays.asList("dogs", "cats"))));
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_list);
		// Tapping the second choice searches for cats on the mobile results page and closes the
		// chooser.
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		assertEquals("http://m.youtube.com/#/results?q=cats", mate.webView.getUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the search is remembered by a thread of its own; it must end within this test
		waitFor(() -> recentCount() == 1);
	}

	@Test
	public void clearHistorySuggestionForgetsSearches() {
		start();
		deliver(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cats"));
		waitFor(() -> recentCount() == 1);
		// The clear URI empties the saved searches at once, so the test checks without waiting.
		deliver(new Intent(Intent.ACTION_SEARCH).setData(Uri.parse("content://tubemate/search/clear")));
		assertEquals(0, recentCount());
	}

	@Test
	public void downloadSuggestionShowsTheFileInTheList() {
		server.put("http://media.test/v.mp4", new byte[20_000]);
		prefs.edit().putString("pref_conn_proxy", server.proxy()).commit();
		// Registers StatFs figures of 100000 blocks, 90000 of them free, for the storage root
		// before the download starts.
		ShadowStatFs.registerStats(AppSettings.storageRoot, 100_000, 90_000, 90_000);
		TubeMate mate = start();
		VideoInfo video = new VideoInfo(1, "abcdefghijk", "Clip", "http://m.youtube.com/watch?v=abcdefghijk");
		// Format 18 of the video points to the fake server's 20000-byte file.
		video.getFormat(18, "http://media.test/v.mp4", "360p");
		mate.startDownload(video, 18);
		waitFor(() -> mate.downloadService.getItems().size() == 1 && mate.downloadService.getItems().get(0).state == 1);
		DownloadItem item = mate.downloadService.getItems().get(0);
		deliver(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, item.fileName)
				.setData(Uri.parse("content://tubemate/search/list/" + item.kind)));
		assertEquals(1, HScrollView.getCurrentPage());
		assertEquals(0, mate.listView.getSelectedItemPosition());
		waitFor(() -> recentCount() == 1);
	}

	@Test
	public void searchOnTheListPageFiltersDownloads() {
		TubeMate mate = start();
		menu(mate, R.string.w_downloads);
		deliver(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cats"));
		// On the list page, a search filters the adapter and leaves the web page alone.
		assertTrue(mate.itemAdapter.isFiltered());
		assertEquals(HOME, mate.webView.getUrl());
		waitFor(() -> recentCount() == 1);
	}

	@Test
	public void sharedYoutubeLinkOpensTheVideoAndAnalysesIt() {
		prefs.edit().putString("pref_conn_proxy", server.proxy()).commit();
		TubeMate mate = start();
		// The link is found inside the shared text and loaded as http, and its analysis shows a
		// progress dialog.
		deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look: https://youtu.be/abcdefghijk"));
		assertEquals("http://youtu.be/abcdefghijk", mate.webView.getUrl());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void emptySearchKeepsThePageAndSavesNothing() {
		TubeMate mate = start();
		// A search intent with neither query nor data changes nothing and saves nothing.
		deliver(new Intent(Intent.ACTION_SEARCH));
		assertEquals(HOME, mate.webView.getUrl());
		assertEquals(0, HScrollView.getCurrentPage());
		assertEquals(0, recentCount());
	}

	@Test
	public void youtubeAppLinkOpensTheVideoPageAndWithTheSkipExtraAnalysesIt() {
		prefs.edit().putString("pref_conn_proxy", server.proxy()).commit();
		TubeMate mate = start();
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:abcdefghijk")));
		assertEquals("http://youtu.be/abcdefghijk", mate.webView.getUrl());
		// With the TubeMate extra, the second link is not loaded; the page stays where it was and
		// the analysis starts at once.
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:bcdefghijkl")).putExtra("TubeMate", true));
		assertEquals("http://youtu.be/abcdefghijk", mate.webView.getUrl());
		assertEquals(mate.getString(R.string.parser_analyze_video), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void reloadCommandReloadsThePage() {
		TubeMate mate = start();
		// tm.C with uid 7 must reload the page exactly once.
		deliver(command("tm.C").putExtra(Intent.EXTRA_UID, 7));
		assertEquals(1, shadowOf(mate.webView).getReloadInvocations());
	}

	@Test
	public void videoStreamWithTheSkipExtraPlaysAtOnce() {
		prefs.edit().putString("pref_conn_proxy", server.proxy()).commit();
		TubeMate mate = start();
		// A video stream with the TubeMate extra and a title goes straight to the built-in
		// player's video layer.
		deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://media.test/a.mp4"), "video/mp4")
				.putExtra("TubeMate", true).putExtra(Intent.EXTRA_TITLE, "Clip"));
		assertEquals(View.VISIBLE, mate.mediaPlayerManager.videoLayer.getVisibility());
		assertEquals("Clip", mate.mediaPlayerManager.playlist.songs.get(0).getTitle()); // plays once the surface is made
	}

	@Test
	public void proxyCommandAppliesAndClearsTheProxySetting() {
		start();
		prefs.edit().putString("pref_conn_proxy", "127.0.0.1:8123").commit();
		deliver(command("tm.C").putExtra(Intent.EXTRA_UID, 5));
		assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
		prefs.edit().remove("pref_conn_proxy").commit();
		deliver(command("tm.C").putExtra(Intent.EXTRA_UID, 5));
		assertNull(System.getProperty("http.proxyHost"));
	}

	@Test
	public void clearCacheCommandReloadsTheSiteHome() {
		TubeMate mate = start();
		// Uid 4 loads the mobile site's root and shows the clear cache toast.
		deliver(command("tm.C").putExtra(Intent.EXTRA_UID, 4));
		assertEquals("http://m.youtube.com/", mate.webView.getUrl());
		assertEquals(mate.getString(R.string.config_clear_cache), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void folderMessageCommandShowsItAndRefreshesTheList() {
		TubeMate mate = start();
		// Uid 10 shows its msg extra as a toast, then the refresh-list toast.
		deliver(command("tm.C").putExtra(Intent.EXTRA_UID, 10).putExtra("msg", "Folder moved"));
		assertTrue(ShadowToast.showedToast("Folder moved"));
		assertTrue(ShadowToast.showedToast(mate.getString(R.string.dnlist_refresh_list)));
	}

	@Test
	public void arrowCommandFollowsThePreference() {
		TubeMate mate = start();
		prefs.edit().putBoolean("pref_scrollbutton", false).commit();
		// With pref_scrollbutton off, after uid 8 a click on the arrow leaves the screen on page
		// 0.
		deliver(command("tm.C").putExtra(Intent.EXTRA_UID, 8));
		mate.scrollView.findViewById(1).performClick(); // the arrow to the list page
		AppHost.idle(400);
		assertEquals(0, HScrollView.getCurrentPage());
	}

	@Test
	public void listCommandShowsTheDownloadsASecondLater() {
		start();
		// tm.L moves to the list page only after a delay: it is still on page 0 right away and on
		// page 1 after 1000 ms of idle.
		deliver(command("tm.L"));
		assertEquals(0, HScrollView.getCurrentPage());
		AppHost.idle(1000);
		assertEquals(1, HScrollView.getCurrentPage());
	}

	@Test
	public void siteAndTextCommands() {
		TubeMate mate = start();
		// tm.S loads the site selection page, and tm.T shows its msg extra as a toast.
		deliver(command("tm.S"));
		assertEquals("http://m.youtube.com/select_site", mate.webView.getUrl());
		deliver(command("tm.T").putExtra("msg", "Hello there"));
		assertEquals("Hello there", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void convertMessageCommandOffersToExitOrGoHome() {
		TubeMate mate = start();
		// tm.CM3 asks a question that contains the path in msg; the negative answer loads the site
		// root and keeps the screen open.
		deliver(command("tm.CM3").putExtra("msg", "/sdcard/Video/a.mp4"));
		AlertDialog ask = latestAlert();
		assertTrue(shadowOf(ask).getMessage().toString().contains("/sdcard/Video/a.mp4"));
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("http://m.youtube.com/", mate.webView.getUrl());
		assertFalse(mate.isFinishing());
	}
}
