/*
 * Exercises each job of the browser area from a fresh app start, with FakeServer answering for the
 * sites and the proxy. Tests steer the WebView through WebCase's visit, which fires the
 * WebViewClient callbacks by hand, then read the result from views, dialogs, started intents or
 * files. Downloads use served byte arrays and finish on disk under AppSettings.storageRoot, so
 * those tests poll with waitFor rather than idling a fixed time.
 */
package zendenia.tubemate.slide;

import static zendenia.tubemate.slide.AppHost.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.ImageItem;
import zendenia.tubemate.webbridge.JsCallbackBridge;
import zendenia.ui.hscroll.HScrollView;

/** One test per job of the browser area, each from the app's start with FakeServer as the sites. */
public class WebJobsTest extends WebCase {

	@Test
	public void linksOpenInTheBrowserAndOtherSchemesInTheirApp() {
		start();
		// http links return true, meaning the app loads them in its own WebView.
		assertTrue(client().shouldOverrideUrlLoading(mate.webView, "http://vimeo.com/1234"));
		assertEquals("http://vimeo.com/1234", mate.webView.getUrl());
		// Other schemes leave the browser and start an ACTION_VIEW intent.
		client().shouldOverrideUrlLoading(mate.webView, "market://details?id=some.app");
		Intent view = shadowOf(mate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=some.app", view.getDataString());
	}

	@Test
	public void videoPageShowsTheDownloadButton() {
		start();
		visit(WATCH);
		assertTrue(downloadShown());
		visit("http://m.youtube.com/feed/trending");
		// The button shows only on a watch page and hides again on other pages.
		assertFalse(downloadShown());
	}

	@Test
	public void downloadButtonListsTheVideoFormats() {
		// Serves the watch page and player script that the download button parses.
		youtube(VIDEO);
		start();
		visit(WATCH);
		Dialog dialog = analyse();
		assertEquals("Test \u00e9 video", text(dialog, R.id.list_title));
		assertEquals("http://youtu.be/" + VIDEO, text(dialog, R.id.list_desc));
		// Rows: the 720p stream marked with * and the HD warning, the 360p stream, the itag 140
		// AAC audio, and two MP3 rows.
		assertEquals(asList("* 720p(MP4, " + mate.getString(R.string.parser_warn_hd) + ")", "360p(MP4)",
				"Audio(AAC, 128k)", "Audio(MP3, 128k)", "Audio(MP3)"), rows(dialog));
	}

	@Test
	public void playlistPageResolvesEachVideo() {
		// The playlist page lists two videos, and both of their watch pages are served.
		youtube(VIDEO, "vid00000002").put("http://www.youtube.com/playlist?list=PLtest", PLAYLIST);
		start();
		visit("http://m.youtube.com/playlist?list=PLtest");
		assertTrue(downloadShown());
		Dialog dialog = analyse();
		// The title is trimmed out of <title> without the " - YouTube" part, plus the video count.
		assertEquals("My list (2 videos)", text(dialog, R.id.list_title));
		assertEquals("http://m.youtube.com/playlist?list=PLtest", text(dialog, R.id.list_desc));
		// Five rows, the same as for one video, since both videos use the same watch page.
		assertEquals(5, rows(dialog).size());
		// the wait dialog showed each entry in turn, the last one last
		Dialog wait = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
		assertEquals(mate.getString(R.string.parser_analyze_video) + " (2/2)\n: Second",
				shadowOf((ProgressDialog) wait).getMessage().toString());
	}

	@Test
	public void sitePanelOpensTheCataloguedSites() {
		start();
		mate.findViewById(R.id.title_ic_drawer).performClick();
		ListView sites = mate.findViewById(R.id.main_url_list);
		assertEquals("DailyMotion", ((ImageItem) sites.getAdapter().getItem(1)).title);
		sites.performItemClick(null, 1, 1);
		// Entry 1 of the site panel loads DailyMotion's touch site.
		assertEquals("http://touch.dailymotion.com", mate.webView.getUrl());
	}

	@Test
	public void menuSwitchesYouTubeBetweenMobileAndDesktop() {
		start();
		visit(WATCH);
		menu(1);
		// The desktop switch moves to www and adds app=desktop and persist_app=1; the second tap
		// goes back with app=m.
		assertEquals(PAGE + VIDEO + "&app=desktop&persist_app=1", mate.webView.getUrl());
		menu(1);
		assertEquals(WATCH + "&app=m&persist_app=1", mate.webView.getUrl());
	}

	static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Returns "" while the file is missing or unreadable, so waitFor keeps polling instead
			// of failing.
			return "";
		}
	}

	@Test
	public void downloadSavesTheSubtitles() {
		String captions = server.base() + "/api/timedtext?v=" + VIDEO + "&key=k";
		// Serves the watch page with a captions URL, 5000 bytes for itag 18, the track list, and
		// one English line.
		server.put(PAGE + VIDEO, watchPage(captions)).put(PLAYER, PLAYER_JS)
				.put("http://r1.googlevideo.com/videoplayback?itag=18", new byte[5000])
				.put(captions + "&asrs=1", "<transcript_list><track id=\"0\" name=\"\" lang_code=\"en\" "
						+ "lang_original=\"English\" lang_translated=\"English\"/></transcript_list>")
				.put(captions + "&format=1", "<transcript><text start=\"1.5\" dur=\"2\">Hello</text></transcript>");
		// Turns off the download option named pref_down_fast, so the file arrives through the
		// served URL.
		prefs.edit().putBoolean("pref_down_fast", false).commit();
		start();
		visit(WATCH);
		analyse();
		// Row 1 is the 360p itag 18 stream, whose signature needs no deciphering.
		download(1);
		File smi = new File(AppSettings.storageRoot + "/Video/Test \u00e9 video.smi");
		// The file is complete once it ends with the closing tag.
		waitFor(() -> read(smi).endsWith("</sami>"));
		// start 1.5 s gives SYNC 1500 ms, and adding dur 2 s gives 3500 ms, where a blank line
		// clears the caption.
		assertTrue(read(smi).contains("<SYNC Start=1500><P class='en'>Hello\n<SYNC Start=3500><P class='en'>&nbsp;"));
	}

	@Test
	public void pageScriptsReachTheApp() {
		start();
		JsCallbackBridge bridge = (JsCallbackBridge) shadowOf(mate.webView).getJavascriptInterface("tubemate");
		// Command 4 checks packages and calls back with one letter each: T for the app itself, F
		// for the missing one.
		bridge.a(4, new String[] {"cb", mate.getPackageName(), "no.such.app"});
		AppHost.idle(100);
		assertEquals("javascript:cb('TF')", lastScript(mate.webView));
		visit("http://vimeo.com/1234");
		// Command 0 reports a media URL and title, which is enough to show the download button.
		bridge.a(0, new String[] {"http://cdn.vimeo.example/videos/clip-1234.mp4", "Clip"});
		AppHost.idle(100);
		assertTrue(downloadShown());
	}

	@Test
	public void arrowsSlideBetweenBrowserAndDownloads() {
		start();
		mate.scrollView.findViewById(1).performClick();
		AppHost.idle(500);
		assertEquals(1, HScrollView.getCurrentPage());
		// View ids 1 and 0 are the arrows; page 1 sits one list width to the right.
		assertEquals(mate.listView.getWidth(), mate.scrollView.getScrollX());
		mate.scrollView.findViewById(0).performClick();
		AppHost.idle(500);
		assertEquals(0, HScrollView.getCurrentPage());
		assertEquals(0, mate.scrollView.getScrollX());
	}

	@Test
	public void helpShowsOnlyOnce() {
		start();
		ViewGroup overlay = mate.findViewById(R.id.main_overlay_layout);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		long now = SystemClock.uptimeMillis();
		// Lifting a touch on the help overlay hides it.
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.GONE, overlay.getVisibility());
		Intent intent = mate.getIntent();
		// The app is destroyed and reopened with the same intent, and the overlay stays hidden.
		host.tubeMate.pause().stop().destroy();
		TubeMate again = host.open(intent);
		assertEquals(View.GONE, again.findViewById(R.id.main_overlay_layout).getVisibility());
	}

	@Test
	public void downloadListShowsTheVideoThumbnail() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 12×9 PNG gives the thumbnail a width the check can spot.
		Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		youtube(VIDEO).put("http://r1.googlevideo.com/videoplayback?itag=18", new byte[5000])
				.put("http://i4.ytimg.com/vi/" + VIDEO + "/default.jpg", png.toByteArray());
		prefs.edit().putBoolean("pref_down_fast", false).commit();
		start();
		visit(WATCH);
		analyse();
		download(1);
		mate.scrollView.scrollToPage(1);
		waitFor(() -> {
			View row = mate.listView.getChildAt(0);
			ImageView thumb = row == null ? null : row.findViewById(R.id.dw_list_image);
			// Width 12 proves the row shows the served thumbnail and not a stock image.
			return thumb != null && thumb.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 12;
		});
	}

	@Test
	public void refreshAsksThenReloadsThePage() {
		start();
		visit(WATCH);
		// Menu item 10 asks before reloading; its negative button carries out the reload.
		menu(10);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle(100);
		// Exactly one reload follows the confirmation.
		assertEquals(1, shadowOf(mate.webView).getReloadInvocations());
	}
}
