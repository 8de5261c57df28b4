package zendenia.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendenia.tubemate.AppSettings;

/**
 * Banner mediation. One adapter per network, tried in order: a network that fails, or gives no
 * answer within the timeout (FallbackTask), passes the turn to the next. Networks blamed for a
 * crash (l_bl_ad) are left out until l_bl_adt. RefreshTimer reloads while the banner shows.
 * Interstitials are off unless interstitialEnabled is set.
 */
public final class AdMediator
{
    private static final int REFRESH_SECONDS = 60;

    private static AdMediator instance;

    final Activity activity;
    final LinearLayout bannerContainer;
    final Handler handler = new Handler(Looper.getMainLooper());
    public int sizeMode;
    AdNetwork[] networks;
    AdBase[] adapters;
    int currentIndex = -1;
    Runnable delayedRunnable;
    volatile boolean bannerVisible;
    boolean interstitialEnabled;
    int interstitialInterval;
    int interstitialFrequency;
    final AdMediationListener mediationListener;
    AdCallback visibilityListener;

    private final RefreshTimer refreshTimer;
    private int timeout = AppSettings.readTimeoutMs;
    private boolean hidden = true;
    private boolean enabled = true;
    private boolean paused;
    private long lastInterstitial;

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            setHidden(false);
        }
    };

    public AdMediator(Activity activity, LinearLayout bannerContainer, AdMediationListener mediationListener) {
        this.activity = activity;
        this.bannerContainer = bannerContainer;
        this.mediationListener = mediationListener;
        instance = this;
        updateSizeMode();

        // Networks blamed for a crash stay out while their block lasts.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        List<String> blocked = prefs.getLong("l_bl_adt", 0) > System.currentTimeMillis()
                ? Arrays.asList(prefs.getString("l_bl_ad", "").split(";")) : new ArrayList<String>();
        // Only networks with an adapter are tried; one that can't be created keeps a null adapter
        // and its turn is skipped.
        ArrayList<AdNetwork> selected = new ArrayList<AdNetwork>();
        ArrayList<AdBase> created = new ArrayList<AdBase>();
        for (AdNetwork network : AdNetwork.values()) {
            if (blocked.contains(network.name()) || network == AdNetwork.tapit || network == AdNetwork.smaato) {
                continue;
            }
            selected.add(network);
            try {
                created.add(createAdapter(network));
                if (mediationListener != null) {
                    mediationListener.onAdEvent(0, network);
                }
            }
            catch (Throwable e) {
                created.add(null);
                if (mediationListener != null) {
                    mediationListener.onAdError(network, e);
                }
            }
        }
        networks = selected.toArray(new AdNetwork[selected.size()]);
        adapters = created.toArray(new AdBase[created.size()]);
        if (mediationListener != null) {
            mediationListener.onNetworksSelected(networks);
        }
        refreshTimer = new RefreshTimer(this, REFRESH_SECONDS);
        updateVisibility();
    }

    // No unit ids are configured, so every adapter gets null ids.
    private AdBase createAdapter(AdNetwork network) {
        switch (network) {
        case inmobi: return new InmobiBanner(this, null, null);
        case mdotm: return new MdotmBanner(this, null);
        case mobfox: return new MobfoxAdapter(this, null, null);
        case admob: return new AdmobBanner(this, null);
        case adlib: return new AdlibBanner(this, null);
        case mopub: return new MoPubAdapter(this, null, null);
        case mmedia: return new MMediaBanner(this, null, null, null);
        default: return new LsmBanner(this, null, null, null); // lsm
        }
    }

    public void setVisibilityListener(AdCallback listener) {
        this.visibilityListener = listener;
    }

    public static void onConfigurationChanged() {
        if (instance != null) {
            instance.updateSizeMode();
        }
    }

    // Example: a 360 dp wide screen gives 50, 600 dp gives 60 and 800 dp gives 90.
    private void updateSizeMode() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float widthDP = metrics.widthPixels / metrics.density;
        sizeMode = widthDP >= 728 ? 90 : widthDP >= 468 ? 60 : 50;
    }

    /**
     * Returns the banner's {width, height} in pixels for the current sizeMode.
     */
    public int[] getBannerSize() {
        int widthDP = sizeMode == 90 ? 728 : sizeMode == 60 ? 468 : 320;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[] {
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDP, metrics),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeMode, metrics) };
    }

    public boolean isVisible() {
        return bannerVisible;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        updateVisibility();
    }

    public void setLayerVisibility(int visibility) {
        setHidden(visibility != View.VISIBLE);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateVisibility();
    }

    public void setTimeout(int millis) {
        this.timeout = millis;
    }

    /**
     * Shows the banner after the delay; showing starts RefreshTimer, which loads at once.
     */
    public void scheduleRefresh(int delayMillis) {
        handler.removeCallbacks(showTask);
        handler.postDelayed(showTask, delayMillis);
    }

    public void reset() {
        delayedRunnable = null;
        currentIndex = -1;
    }

    // RefreshTimer runs while bannerVisible and stops once it turns false. With every network
    // blocked there is nothing to load.
    private void updateVisibility() {
        bannerVisible = enabled && !hidden && !paused;
        bannerContainer.setVisibility(bannerVisible ? View.VISIBLE : View.GONE);
        if (bannerVisible && networks.length > 0) {
            refreshTimer.start();
        }
    }

    public void pause() {
        paused = true;
        updateVisibility();
        for (AdBase adapter : adapters) {
            if (adapter != null) {
                adapter.pause();
            }
        }
    }

    public void resume() {
        for (AdBase adapter : adapters) {
            if (adapter != null) {
                adapter.resume();
            }
        }
        paused = false;
        updateVisibility();
    }

    public void destroy() {
        handler.removeCallbacks(showTask);
        delayedRunnable = null;
        enabled = false;
        updateVisibility();
        for (AdBase adapter : adapters) {
            if (adapter != null) {
                adapter.destroy();
            }
        }
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Shows an interstitial first when one is due, then runs the runnable. An adapter whose
     * prepareAd returns 2 has displayed a prepared ad and runs the runnable when it closes.
     */
    public void showAd(Runnable runnable) {
        if (interstitialEnabled && currentIndex != -1 && adapters[currentIndex] != null
                && System.currentTimeMillis() - lastInterstitial >= interstitialInterval) {
            lastInterstitial = System.currentTimeMillis();
            if (adapters[currentIndex].prepareAd(runnable) == 2) {
                return;
            }
            adapters[currentIndex].showInterstitial();
        }
        runnable.run();
    }

    private int indexOf(AdNetwork network) {
        for (int i = 0; i < networks.length; i++) {
            if (networks[i] == network) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The network's banner is shown in place of the others, and the next refresh comes one
     * interval later.
     */
    public void onAdLoad(AdNetwork network) {
        int index = indexOf(network);
        if (index == -1) {
            return;
        }
        delayedRunnable = null;
        currentIndex = index;
        for (int i = 0; i < adapters.length; i++) {
            if (adapters[i] != null) {
                adapters[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
        }
        if (mediationListener != null) {
            mediationListener.onAdEvent(2, network);
            mediationListener.logEvent("onAdLoad", network.name());
        }
        refreshTimer.scheduleNext();
    }

    public void onAdFail(AdNetwork network) {
        int index = indexOf(network);
        if (index == -1) {
            return;
        }
        if (mediationListener != null) {
            mediationListener.logEvent("onAdFail", network.name());
        }
        currentIndex = index;
        advance();
    }

    public void onInterstitialFail(AdNetwork network) {
        if (mediationListener != null) {
            mediationListener.logEvent("onInterstitialFail", network.name());
        }
    }

    /**
     * Loads the next network after currentIndex and gives it the timeout to answer. Past the last
     * one, currentIndex becomes -1 until the next refresh starts again at networks[0].
     */
    void advance() {
        delayedRunnable = null;
        while (++currentIndex < adapters.length) {
            if (adapters[currentIndex] == null) {
                continue;
            }
            try {
                if (mediationListener != null) {
                    mediationListener.onAdEvent(1, networks[currentIndex]);
                }
                delayedRunnable = new FallbackTask(this);
                handler.postDelayed(delayedRunnable, timeout);
                adapters[currentIndex].load();
                return;
            }
            catch (Exception e) {
                delayedRunnable = null;
            }
        }
        currentIndex = -1;
    }
}
