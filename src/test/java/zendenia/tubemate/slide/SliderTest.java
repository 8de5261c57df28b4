/*
 * Checks the horizontal two-page slider of the main screen: toggling it from the toolbar menu, its
 * arrow buttons, the dimming of the browser page, edge flings, and keeping the list page in view
 * after rotation. Graphics run in native mode so views draw real pixels. Each test waits 500 ms
 * after a move so the scroll animation can finish.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import zendenia.ui.hscroll.HScrollView;

/** The two-page slider between the browser and the download list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SliderTest extends WebCase {

	@Test
	public void menuTogglesThePages() {
		start();
		// Menu item 2 toggles the slider, so two taps end on page 0 again.
		menu(2);
		AppHost.idle(500);
		assertEquals(1, HScrollView.getCurrentPage());
		menu(2);
		AppHost.idle(500);
		assertEquals(0, HScrollView.getCurrentPage());
	}

	/**
	 * Draws the view into a bitmap and returns its centre pixel; a real drawn alpha is only
	 * available because of native graphics.
	 */
	static int centre(View view) {
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	@Test
	public void browserPageDimsWhileTheListShows() {
		start();
		View browser = mate.findViewById(R.id.main_webview_layout);
		mate.scrollView.scrollToPage(1);
		AppHost.idle(500);
		// Over the browser, the dim layer has alpha 176 while the list shows and 0 once the
		// browser is back.
		assertEquals(176, Color.alpha(centre(browser)));
		mate.scrollView.scrollToPage(0);
		AppHost.idle(500);
		assertEquals(0, Color.alpha(centre(browser)));
	}

	@Test
	public void turningTheScreenKeepsTheListInView() {
		start();
		mate.scrollView.scrollToPage(1);
		AppHost.idle(500);
		int portrait = mate.listView.getWidth();
		// Adding the landscape qualifier and sending a configuration change simulates turning the
		// screen.
		RuntimeEnvironment.setQualifiers("+land");
		host.tubeMate.configurationChange();
		AppHost.idle(500);
		assertNotEquals(portrait, mate.listView.getWidth());
		assertEquals(mate.scrollView.getWidth(), mate.listView.getWidth());
		// The list page spans the whole slider width, and scrollX equals that new width, so page 1
		// stays fully in view.
		assertEquals(mate.listView.getWidth(), mate.scrollView.getScrollX());
	}

	@Test
	public void arrowsCanBeTurnedOff() {
		prefs.edit().putBoolean("pref_scrollbutton", false).commit();
		start();
		// View id 1 is the arrow to page 1; with pref_scrollbutton off, clicking it leaves the
		// slider on page 0.
		mate.scrollView.findViewById(1).performClick();
		AppHost.idle(500);
		assertEquals(0, HScrollView.getCurrentPage());
	}

	@Test
	public void flingFromTheEdgeSlidesToTheList() {
		start();
		// The drag starts 10 px from the right edge and moves 250 px left within 40 ms, fast
		// enough to count as a fling.
		int x = mate.scrollView.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		mate.scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		mate.scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 100, 200, 0));
		mate.scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - 250, 200, 0));
		AppHost.idle(500);
		assertEquals(1, HScrollView.getCurrentPage());
	}
}
