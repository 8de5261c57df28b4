/*
 * Checks how the app resolves a visited or shared video link into its formats: YouTube signature
 * steps and their caching, refusals and unreadable pages, Dailymotion JSON, links inside shared
 * text, reuse of a resolved video, and playlists that contain failing videos. The tests use
 * WebCase's server, preferences and helpers. They read the results from the resolution dialog,
 * toasts, stored preferences and how many times the server was asked for each URL.
 */
package zendenia.tubemate.slide;

import static zendenia.tubemate.slide.AppHost.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;

import zendenia.tubemate.resolver.YoutubeExtractor;

/** Resolving the formats of a video: the sites' parsers, signatures, refusals and the cache. */
public class ResolveTest extends WebCase {

	/**
	 * The helper dismisses the resolution dialog and idles, so the next analysis begins with no
	 * dialog open.
	 */
	void close() {
		mate.mediaActionHandler.dialog.dismiss();
		AppHost.idle(100);
	}

	@Test
	public void signatureIsDecipheredAndItsStepsKept() {
		youtube(VIDEO, "vid00000002", "vid00000003");
		start();
		visit(WATCH);
		analyse();
		assertTrue(mate.mediaActionHandler.selectedPlaylist.findFormat(22).title.endsWith("itag=22&signature=HGFEACBD"));
		// The deciphering steps are stored under l_dxjf, and the cache key names the player
		// script.
		assertEquals("w3 r s2", prefs.getString("l_dxjf", null));
		assertEquals("html5player-vfltest", YoutubeExtractor.cacheKey);
		close();
		visit("http://m.youtube.com/watch?v=vid00000002");
		analyse();
		// The second video reuses the stored steps, so the player script is fetched only once.
		assertEquals(1, server.count(PLAYER));
		close();
		// after a refused download (d.jdt turned off) the steps are read again
		prefs.edit().putBoolean("d.jdt", false).commit();
		visit("http://m.youtube.com/watch?v=vid00000003");
		analyse();
		// With d.jdt false, the player script is fetched a second time.
		assertEquals(2, server.count(PLAYER));
	}

	@Test
	public void refusalShowsYouTubesReason() {
		server.put(PAGE + VIDEO, "<script>ytplayer.config = {\"args\": {\"status\": \"fail\", \"reason\": \"This video is private.\"}};</script>");
		start();
		visit(WATCH);
		mate.findViewById(R.id.toolbar_download).performClick();
		waitFor(() -> toast().equals("This video is private."));
	}

	@Test
	public void pageWithoutFormatsCannotBeRead() {
		server.put(PAGE + VIDEO, "<html><body>No player here</body></html>");
		start();
		visit(WATCH);
		mate.findViewById(R.id.toolbar_download).performClick();
		waitFor(() -> toast().equals(mate.getString(R.string.parser_err)));
		// An unreadable page shows the parser error and opens no resolution dialog.
		assertNull(mate.mediaActionHandler.dialog);
	}

	@Test
	public void dailymotionJsonGivesTwoQualities() {
		server.put("http://www.dailymotion.com/json/video/x1abc", "{\"title\":\"DM clip\",\"thumbnail_medium_url\":\"http://s1.dmcdn.net/t.jpg\","
				+ "\"stream_h264_url\":\"http://www.dailymotion.com/cdn/H264-848x480/video/x1abc.mp4\","
				+ "\"stream_h264_ld_url\":\"http://www.dailymotion.com/cdn/H264-512x384/video/x1abc.mp4\"}");
		start();
		visit("http://touch.dailymotion.com/video/x1abc");
		Dialog dialog = analyse();
		assertEquals("DM clip", text(dialog, R.id.list_title));
		// Each of the two stream fields becomes a row labelled with the size taken from its H264
		// path.
		assertEquals(asList("848x480(MP4)", "512x384(MP4)"), rows(dialog));
	}

	@Test
	public void sharedLinkIsAnalysed() {
		youtube("vid00000002");
		start();
		host.tubeMate.newIntent(new Intent(Intent.ACTION_SEND).setClass(host.app, TubeMate.class).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Watch http://www.youtube.com/v/vid00000002?fs=1"));
		// A /v/ link inside shared text comes back in the youtu.be form.
		assertEquals("http://youtu.be/vid00000002", text(resolved(), R.id.list_desc));
	}

	@Test
	public void resolvedVideoIsReused() {
		youtube(VIDEO);
		start();
		visit(WATCH);
		analyse();
		close();
		// The second analysis shows the same 5 rows without requesting the page again.
		assertEquals(5, rows(analyse()).size());
		assertEquals(1, server.count(PAGE + VIDEO));
	}

	@Test
	public void playlistDropsTheVideosThatFail() {
		youtube(VIDEO).put("http://www.youtube.com/playlist?list=PLtest", PLAYLIST).fail(PAGE + "vid00000002", 404);
		start();
		visit("http://m.youtube.com/playlist?list=PLtest");
		// vid00000002 answers 404 and is dropped, so the title counts 1 video.
		assertEquals("My list (1 videos)", text(analyse(), R.id.list_title));
	}
}
