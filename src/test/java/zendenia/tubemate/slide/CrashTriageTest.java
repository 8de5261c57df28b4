/*
 * Feeds App.uncaughtException exceptions built with chosen stack frames, through
 * AppJobsTest.crash, and checks the preferences it writes. l_bl_ad collects a tag per blamed ad
 * SDK, each ended by ";", and l_bl_adt holds when the block ends. A crash in the app's own frames
 * leaves l_bl_ad empty and l_e_my_ts at 0. One test loads the block length t.xbat from a
 * FakeServer config first. The last routes a crash through ACRA with a replaced default handler
 * and follows the report dialog to an upload on a FakeServer.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** App.uncaughtException: which crashes block an ad network, and for how long. */
@RunWith(RobolectricTestRunner.class)
public class CrashTriageTest {
	final AppHost host = new AppHost();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

	/**
	 * Frames are given as "class#method" strings, listed from the top of the stack downward.
	 */
	private void crash(Throwable e, String... frames) {
		AppJobsTest.crash((App) host.app, e, frames);
	}

	@Test
	public void sdkFramesPastAnalyticsAndSizeChangeCrashesAreBlamedNewestFirst() {
		crash(new IllegalStateException(), "com.inmobi.analytics.Stats#send", "com.adsdk.sdk.banner.AdView#draw");
		crash(new NullPointerException(), "android.webkit.WebView#onSizeChanged", "android.view.View#layout");
		// Two crashes each add one tag, so the expected string holds two tags in the order the
		// test name calls newest first.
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
		// The server is closed once t.xbat is stored; the crash below relies on the stored value
		// alone.
		try (FakeServer server = AppJobsTest.localServer(host)) {
			server.put(server.base() + "/c.jsp", "t.xbat=60000");
			host.start();
			AppHost.waitFor(() -> prefs.contains("t.xbat"));
		}
		crash(new RuntimeException(), "com.talravik.android.lsmsdk.SlotView#onDraw");
		assertEquals("lsm;", prefs.getString("l_bl_ad", ""));
		// left is the stored expiry minus now. With t.xbat at 60000 the expiry lies about 60 s
		// ahead, and the lower bound of 50000 allows up to 10 s between the crash and this check.
		long left = prefs.getLong("l_bl_adt", 0) - System.currentTimeMillis();
		assertTrue(left > 50000 && left <= 60000);
	}

	@Test
	public void adCrashIsReportedAfterTheUserAgreesToTheConfiguredUri() throws Exception {
		// swapAcra(null) hands back ACRA's current state, which the finally block restores.
		Object[] acra = AppJobsTest.swapAcra(null);
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try (FakeServer server = new FakeServer()) {
			server.put(server.base() + "/report/", "{}");
			// The report URI is set without a trailing slash while the server answers at
			// "/report/", and the count below expects exactly one request on that path.
			prefs.edit().putString("en.cr.u", server.base() + "/report").commit();
			ACRA.init(host.app);
			// ACRA's own handler ends the process after the report; this one reports and returns
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> ACRA.getErrorReporter().handleException(e));
			host.app.onCreate();
			Throwable e = new IllegalStateException();
			e.setStackTrace(new StackTraceElement[] { new StackTraceElement("com.inmobi.ads.BannerView", "draw", "F.java", 1) });
			((App) host.app).uncaughtException(Thread.currentThread(), e);
			assertEquals("inmobi;", prefs.getString("l_bl_ad", ""));
			// The report dialog is started from another thread, so the test polls for the recorded
			// activity.
			AppHost.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null);
			Intent ask = shadowOf(host.app).getNextStartedActivity();
			assertEquals(CrashReportDialog.class.getName(), ask.getComponent().getClassName());
			Robolectric.buildActivity(CrashReportDialog.class, ask).setup();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(host.app.getString(R.string.crash_dialog_title), shadowOf(dialog).getTitle().toString());
			// The positive button is the user's agreement; the send that follows must hit the
			// server exactly once.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.waitFor(() -> server.count(server.base() + "/report/") == 1);
		} finally {
			// ACRA's toast thread loops for good; its sender and waiting threads end by themselves
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper.getThread().getClass().getName().startsWith("org.acra.")) {
					looper.quitSafely();
				}
			}
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().startsWith("org.acra.")) {
					// Joins with a 10 s cap so a thread that does not end cannot hang the test.
					t.join(10000);
				}
			}
			Thread.setDefaultUncaughtExceptionHandler(before);
			AppJobsTest.swapAcra(acra);
		}
	}
}
