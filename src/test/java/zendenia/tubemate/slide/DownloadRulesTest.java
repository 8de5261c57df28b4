/*
 * Checks the network rules that TubeMate.startDownload applies before it hands a chosen format to
 * the download service. Without an active network it shows an error toast, and with the wifi-only
 * setting it refuses mobile data yet proceeds once wifi is active. CoreTestBase supplies server,
 * prefs, host and start(). Each test starts the activity with one media file at MEDIA and then
 * sets the active network through the ConnectivityManager shadow before asking for format 18.
 */
package zendenia.tubemate.slide;

import static zendenia.tubemate.slide.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import zendenia.tubemate.downloads.VideoInfo;

/** What the main screen checks before it hands a chosen format to the download service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest extends CoreTestBase {
	static final String MEDIA = "http://media.test/v.mp4";

	/**
	 * Serves 20000 zero bytes at MEDIA and stores the server's proxy address in preferences before
	 * start(), so the app's requests go through that server.
	 */
	TubeMate startWithMedia() {
		server.put(MEDIA, new byte[20_000]);
		prefs.edit().putString("pref_conn_proxy", server.proxy()).commit();
		return start();
	}

	/**
	 * The single format, itag 18, points at MEDIA and is the one both tests pass to startDownload.
	 */
	static VideoInfo video() {
		VideoInfo video = new VideoInfo(1, "abcdefghijk", "Clip", "http://m.youtube.com/watch?v=abcdefghijk");
		video.getFormat(18, MEDIA, "360p");
		return video;
	}

	/**
	 * Marks a connected network of the given ConnectivityManager type as the active one.
	 */
	void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void withoutNetworkNothingIsDownloaded() {
		TubeMate mate = startWithMedia();
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes startDownload stop with the check-network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		mate.startDownload(video(), 18);
		AppHost.idle(10);
		assertEquals(mate.getString(R.string.downloader_check_net_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wifiOnlySettingRefusesMobileData() {
		TubeMate mate = startWithMedia();
		prefs.edit().putBoolean("pref_down_wifi", true).commit();
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		mate.startDownload(video(), 18);
		AppHost.idle(10);
		assertEquals(mate.getString(R.string.downloader_check_wifi_only_error), ShadowToast.getTextOfLatestToast());
		// The same request is repeated on wifi; it only passes the check if it reaches the server,
		// which waitFor confirms by a request count above zero.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		mate.startDownload(video(), 18);
		waitFor(() -> server.count(MEDIA) > 0);
	}
}
