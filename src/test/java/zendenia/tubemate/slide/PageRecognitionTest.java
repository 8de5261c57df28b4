/*
 * Checks each site's video detection by feeding the WebView client page visits and resource loads.
 * The WebCase helpers start the app, visit a page together with a list of resources, return the
 * resolved dialog and read its rows and texts; youtube() prepares a video by its id. The
 * play-on-page preference decides whether a watch page is analysed or only shows a notice. The
 * last test counts the "javascript:" URLs the shadow web view kept.
 */
package zendenia.tubemate.slide;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/** Spotting a video on a page: the handler of each site, driven by the WebView's callbacks. */
public class PageRecognitionTest extends WebCase {

	@Test
	public void dailymotionVideoPagesShowTheButton() {
		start();
		visit("http://touch.dailymotion.com/video/x1abc");
		assertTrue(downloadShown());
		visit("http://touch.dailymotion.com/");
		assertFalse(downloadShown());
		// the touch site moves to a video in its fragment, seen at the page's next request
		mate.webView.loadUrl("http://touch.dailymotion.com/#/video/x2def");
		client().onLoadResource(mate.webView, "http://static.dmcdn.net/app.js");
		assertTrue(downloadShown());
	}

	@Test
	public void youkuSourceIsAnalysed() {
		server.put("http://v.youku.com/player/getPlayList/VideoIDS/XMTIz",
				"{\"data\":[{\"title\":\"Youku clip\",\"logo\":\"http://g.ykimg.com/1.jpg\"}]}");
		start();
		String flv = "http://f.youku.com/player/getFlvPath/sid/00_00/st/mp4/fileid/0300?K=abc&ctype=";
		// The first player source leaves nothing cached. The same path with a different ctype,
		// loaded next, is what gets resolved: a single MP4 row titled from the served playlist
		// JSON.
		visit("http://v.youku.com/v_show/id_XMTIz.html", flv + "10");
		assertNull(mate.linkResolver.cachedItem);
		client().onLoadResource(mate.webView, flv + "12");
		Dialog dialog = resolved();
		assertEquals("Youku clip", text(dialog, R.id.list_title));
		assertEquals(asList("MP4(MP4)"), rows(dialog));
	}

	@Test
	public void mediaFileOnAnotherSiteIsAnalysed() {
		start();
		String clip = "http://cdn.vimeo.example/videos/clip-1234.mp4";
		// The ad clip's URL is passed over and the later clip becomes the video id, with the page
		// URL as the description and one normal MP4 row.
		visit("http://vimeo.com/1234", "http://cdn.vimeo.example/letv-gug/ad-clip-99.mp4", clip);
		Dialog dialog = resolved();
		assertEquals(clip, mate.mediaActionHandler.selectedPlaylist.videoId);
		assertEquals("http://vimeo.com/1234", text(dialog, R.id.list_desc));
		assertEquals(asList(mate.getString(R.string.w_normal) + "(MP4)"), rows(dialog));
	}

	@Test
	public void hostAndPathRuleFindsTheVideo() {
		start();
		String video = "http://videofarm.daum.net/controller/MobileVideo.action?vid=v1234";
		visit("http://m.daum.net/", video);
		// A request matching the rule's host and path is cached as the video itself, keeping its
		// full query.
		assertEquals(video, mate.linkResolver.cachedItem.videoId);
	}

	@Test
	public void embeddedYouTubePlayerIsAnalysed() {
		youtube(VIDEO);
		start();
		visit("http://blog.example.com/post", "http://www.youtube.com/get_video_info?video_id=" + VIDEO + "&el=embedded");
		assertEquals("Test \u00e9 video", text(resolved(), R.id.list_title));
	}

	@Test
	public void watchingAnalysesWhenPlayOnPageIsOff() {
		youtube(VIDEO);
		prefs.edit().putBoolean("pref_play_on_page", false).commit();
		start();
		visit(WATCH, "http://m.youtube.com/user_watch?video_id=" + VIDEO);
		assertEquals("Test \u00e9 video", text(resolved(), R.id.list_title));
	}

	@Test
	public void watchingShowsThePlayOnPageNoticeInstead() {
		youtube(VIDEO);
		prefs.edit().putBoolean("pref_play_on_page", true).commit();
		start();
		visit(WATCH, "http://m.youtube.com/user_watch?video_id=" + VIDEO);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(mate.getString(R.string.com_warn_play_on_page), text(notice, R.id.tv_infrom));
		// The notice replaces analysis: no progress dialog shows, no resolution dialog appears
		// after half a second, and the server never receives a request for the video's page.
		assertTrue(mate.progressDialog == null || !mate.progressDialog.isShowing());
		AppHost.idle(500);
		assertNull(mate.mediaActionHandler.dialog);
		assertEquals(0, server.count(PAGE + VIDEO));
	}

	@Test
	public void appLinkIsAnalysed() {
		youtube("vid00000002");
		start();
		client().shouldOverrideUrlLoading(mate.webView, "vnd.youtube:vid00000002?vndapp=youtube");
		// The app link's id becomes a youtu.be short link, shown as the description.
		assertEquals("http://youtu.be/vid00000002", text(resolved(), R.id.list_desc));
	}

	@Test
	public void fullscreenVideoIsAnalysed() {
		youtube(VIDEO);
		start();
		visit(WATCH);
		AtomicBoolean left = new AtomicBoolean();
		// Entering fullscreen starts the analysis, and within half a second the app must also call
		// the callback that leaves the custom view.
		shadowOf(mate.webView).getWebChromeClient().onShowCustomView(new FrameLayout(mate), () -> left.set(true));
		assertEquals("Test \u00e9 video", text(resolved(), R.id.list_title));
		AppHost.idle(500);
		assertTrue(left.get());
	}

	@Test
	public void pagesGetTheVideoScript() {
		start();
		// a page end and a listed request (vp.vpuc: site 8 "playlog/startPlay") each ask the page
		visit("http://m.naver.com/", "http://m.tv.naver.com/playlog/startPlay?vid=1");
		// Idles 1100 ms before counting the scripts the shadow web view kept.
		AppHost.idle(1100);
		long asks = scripts(mate.webView).stream().filter(s -> s.contains("window.tubemate.a(0, [")).count();
		assertEquals(2, asks);
	}
}
