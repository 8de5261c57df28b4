/*
 * Tests AdMediator under Robolectric, moving the main looper's clock by hand so timeouts and
 * refreshes can be checked to the millisecond. Most tests use two networks that count their loads
 * but never answer, so every turn change comes from the mediator's own timers.
 */
package zendenia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/** AdMediator's rules: which networks take part, turn taking, refresh and when the banner shows. */
@RunWith(RobolectricTestRunner.class)
public class AdMediationTest {
	/**
	 * JUnit builds a new instance per test, so each test gets a fresh activity, preferences and
	 * banner box.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	final LinearLayout box = new LinearLayout(activity);

	/** A network that records its loads and never answers. */
	static final class SilentAd extends AdBase {
		int loads;

		SilentAd(AdMediator manager) {
			super(manager, null);
			// A real view is needed because the tests check its visibility.
			view = new View(manager.activity);
		}

		@Override public void load() { loads++; }
		@Override public boolean showInterstitial() { return false; }
		@Override public int prepareAd(Runnable runnable) { return -2; }
		@Override public void destroy() { }
		@Override public void pause() { }
		@Override public void resume() { }
	}

	/**
	 * Runs every task posted to the main looper that falls due within ms, e.g. idle(999) leaves a
	 * 1000 ms timeout pending.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Fills ads so the test can read their counters; slot 0 is inmobi and slot 1 is mdotm, in the
	 * order of networks.
	 */
	private AdMediator withSilentNetworks(SilentAd[] ads) {
		AdMediator manager = new AdMediator(activity, box, null);
		ads[0] = new SilentAd(manager);
		ads[1] = new SilentAd(manager);
		manager.adapters = ads;
		manager.networks = new AdNetwork[] { AdNetwork.inmobi, AdNetwork.mdotm };
		return manager;
	}

	@Test
	public void expiredBlockLetsNetworksBackIn() {
		// With the block expiry a minute ahead, inmobi is left out.
		prefs.edit().putString("l_bl_ad", "mopub;inmobi;").putLong("l_bl_adt", System.currentTimeMillis() + 60000).commit();
		assertFalse(Arrays.asList(new AdMediator(activity, box, null).networks).contains(AdNetwork.inmobi));
		// An expiry already past lets both blocked networks take part again.
		prefs.edit().putLong("l_bl_adt", System.currentTimeMillis() - 1).commit();
		AdMediator manager = new AdMediator(activity, box, null);
		assertTrue(Arrays.asList(manager.networks).containsAll(Arrays.asList(AdNetwork.inmobi, AdNetwork.mopub)));
	}

	@Test
	public void silentNetworkLosesItsTurnAfterTheTimeout() {
		SilentAd[] ads = new SilentAd[2];
		AdMediator manager = withSilentNetworks(ads);
		// After advance, the first network has the turn; its 1000 ms of silence hands the turn on,
		// so the second loads at exactly 1000 ms and not at 999.
		manager.setTimeout(1000);
		manager.advance();
		idle(999);
		assertEquals(0, ads[1].loads);
		idle(1);
		assertEquals(1, ads[1].loads);
		// The mdotm answer shows its view and hides the other network's view.
		manager.onAdLoad(AdNetwork.mdotm);
		assertEquals(View.VISIBLE, ads[1].view.getVisibility());
		assertEquals(View.GONE, ads[0].view.getVisibility());
		// the answer stops the second network's timeout
		idle(1000);
		assertEquals(1, manager.currentIndex);
	}

	@Test
	public void shownBannerLoadsFirstNetworkAndRefreshesAMinuteAfterAnAd() throws InterruptedException {
		SilentAd[] ads = new SilentAd[2];
		AdMediator manager = withSilentNetworks(ads);
		// The box stays hidden until the 500 ms refresh fires.
		manager.scheduleRefresh(500);
		idle(499);
		assertEquals(View.GONE, box.getVisibility());
		idle(1);
		assertEquals(View.VISIBLE, box.getVisibility());
		// The first load is awaited by sleeping real time and idling the looper, up to 100 rounds
		// of 20 ms.
		for (int i = 0; i < 100 && ads[0].loads == 0; i++) {
			Thread.sleep(20);
			idle(10);
		}
		assertEquals(1, ads[0].loads);
		manager.onAdLoad(AdNetwork.inmobi);
		// A minute after the ad loads, the first network loads again.
		idle(60000);
		assertEquals(2, ads[0].loads);
		manager.destroy();
	}

	@Test
	public void pausedOrDisabledBannerStaysOff() {
		AdMediator manager = new AdMediator(activity, box, null);
		manager.setHidden(false);
		manager.pause();
		assertEquals(View.GONE, box.getVisibility());
		manager.resume();
		assertEquals(View.VISIBLE, box.getVisibility());
		// Once disabled, un-hiding no longer shows the box.
		manager.setEnabled(false);
		manager.setHidden(false);
		assertEquals(View.GONE, box.getVisibility());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp")
	public void bannerSizeFollowsScreenWidth() {
		AdMediator manager = new AdMediator(activity, box, null);
		assertEquals(90, manager.sizeMode);
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals((int) (728 * density), manager.getBannerSize()[0]);
	}
}
