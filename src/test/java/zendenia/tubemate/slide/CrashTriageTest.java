package zendenia.tubemate.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App.uncaughtException: which crashes block an ad network, and for how long. */
@RunWith(RobolectricTestRunner.class)
public class CrashTriageTest {
	final AppHost host = new AppHost();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

	private void crash(Throwable e, String... frames) {
		AppJobsTest.crash((App) host.app, e, frames);
	}

	@Test
	public void sdkFramesPastAnalyticsAndSizeChangeCrashesAreBlamedNewestFirst() {
		crash(new IllegalStateException(), "com.inmobi.analytics.Stats#send", "com.adsdk.sdk.banner.AdView#draw");
		crash(new NullPointerException(), "android.webkit.WebView#onSizeChanged", "android.view.View#layout");
		assertEquals("mopub;mobfox;", prefs.getString("l_bl_ad", ""));
	}

	@Test
	public void appCrashBlocksNothing() {
		crash(new IllegalStateException("bug"), "zendenia.tubemate.slide.TubeMate#onResume");
		assertEquals("", prefs.getString("l_bl_ad", ""));
		assertEquals(0, prefs.getLong("l_e_my_ts", 0));
	}

	@Test
	public void blockLastsAsLongAsTheConfigSays() throws Exception {
		try (FakeServer server = AppJobsTest.localServer(host)) {
			server.put(server.base() + "/c.jsp", "t.xbat=60000");
			host.start();
			AppHost.waitFor(() -> prefs.contains("t.xbat"));
		}
		crash(new RuntimeException(), "com.talravik.android.lsmsdk.SlotView#onDraw");
		assertEquals("lsm;", prefs.getString("l_bl_ad", ""));
		long left = prefs.getLong("l_bl_adt", 0) - System.currentTimeMillis();
		assertTrue(left > 50000 && left <= 60000);
	}
}
