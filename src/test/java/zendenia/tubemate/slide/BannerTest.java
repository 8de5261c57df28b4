/*
 * Checks when the main screen's banner hides and shows. startWithBanner points config at a local
 * server and closes it at once, starts the app, reports the page fully loaded and idles for
 * connectTimeoutMs until the banner is visible. Tests then shrink the main layout as a keyboard
 * would, tap the page, or switch video to full screen.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import zendenia.tubemate.AppSettings;

/** The main screen's banner hides for the keyboard and for full-screen video. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	final AppHost host = new AppHost();

	private TubeMate startWithBanner() throws IOException {
		// Closed right away, so the config request fails at once instead of waiting for a timeout.
		AppJobsTest.localServer(host).close(); // the config request is refused at once
		TubeMate mate = host.start();
		shadowOf(mate.webView).getWebChromeClient().onProgressChanged(mate.webView, 100);
		AppHost.idle(AppSettings.connectTimeoutMs);
		assertEquals(View.VISIBLE, mate.findViewById(R.id.main_ad_layout).getVisibility());
		return mate;
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void keyboardHidesTheBannerUntilItCloses() throws IOException {
		TubeMate mate = startWithBanner();
		View banner = mate.findViewById(R.id.main_ad_layout);
		View main = mate.mainLayout;
		int bottom = main.getBottom();
		// Shrinking the main layout by 200 px and dispatching a global layout stands for the
		// keyboard opening; restoring the bottom stands for it closing.
		main.layout(main.getLeft(), main.getTop(), main.getRight(), bottom - 200);
		main.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.GONE, banner.getVisibility());
		main.layout(main.getLeft(), main.getTop(), main.getRight(), bottom);
		main.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.VISIBLE, banner.getVisibility());
		mate.adManager.destroy();
	}

	@Test
	public void tapOnThePageLeavesTheBannerOn() throws IOException {
		TubeMate mate = startWithBanner();
		long t = android.os.SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (50, 50) make a plain tap, not a scroll.
		mate.scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		mate.scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		AppHost.idle(AppSettings.connectTimeoutMs);
		assertEquals(View.VISIBLE, mate.findViewById(R.id.main_ad_layout).getVisibility());
		mate.adManager.destroy();
	}

	@Test
	public void fullScreenVideoHidesTheBanner() throws IOException {
		TubeMate mate = startWithBanner();
		// Display mode 1 is full-screen video; the banner hides at once, without idling.
		mate.mediaPlayerManager.setDisplayMode(1);
		assertEquals(View.GONE, mate.findViewById(R.id.main_ad_layout).getVisibility());
	}
}
