/*
 * InMobi adapter covering both a banner and an interstitial. The constructor initialises the
 * InMobi SDK with the banner id. load creates a hidden IMBanner once, requests a banner on every
 * call and reports the result to the AdMediator. showInterstitial creates an IMInterstitial on
 * first use, and the interstitial is shown as soon as it loads. Shown and dismissed events go to
 * the host's visibilityListener when one is set, and the host's interstitialFrequency gates
 * whether the interstitial is created at all.
 */
package zendenia.ads;

import android.view.View;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

public final class InmobiBanner extends AdBase implements IMBannerListener, IMInterstitialListener
{
    /**
     * Null until createInterstitial makes it, and set back to null if creation fails.
     */
    private IMInterstitial interstitial;
    final AdMediator manager;
    public String interstitialId;

    public InmobiBanner(AdMediator manager, String adUnitId, String interstitialId) {
        super(manager, adUnitId);
        this.manager = manager;
        this.interstitialId = interstitialId;
        // Runs on every construction, before any banner or interstitial is made.
        InMobi.initialize(manager.activity, this.adUnitId);
    }

    @Override
    public final void load() {
        if (this.view == null) {
            int slotSize;
            // sizeMode 50 maps to 15, 60 maps to 12, and 90 or anything else maps to 11.
            switch (manager.sizeMode) {
            case 50:
                slotSize = 15;
                break;
            case 60:
                slotSize = 12;
                break;
            default:
                slotSize = 11;
                break;
            }
            IMBanner newBanner = new IMBanner(manager.activity, adUnitId, slotSize);
            this.applyLayout(newBanner);
            newBanner.setIMBannerListener(this);
            manager.bannerContainer.addView(newBanner);
            newBanner.setVisibility(View.GONE);
            this.view = newBanner;
        }
        // Each call sets the app id and refresh interval again before loading, on both new and
        // reused banners.
        IMBanner banner = (IMBanner)this.view;
        banner.setAppId(adUnitId);
        banner.setRefreshInterval(-1);
        banner.loadBanner();
    }

    @Override
    public final boolean showInterstitial() {
        boolean result;
        // The first call creates the interstitial; later calls only request another one, and its
        // load callback shows it.
        if (interstitial == null) {
            result = createInterstitial();
        }
        else {
            interstitial.loadInterstitial();
            result = true;
        }
        return result;
    }

    private boolean createInterstitial() {
        boolean result;
        try {
            // With interstitialFrequency 0 or below, nothing is created but the call still returns
            // true. interstitial stays null, so the next showInterstitial comes back here.
            if (manager.interstitialFrequency > 0) {
                if (interstitial == null) {
                    interstitial = new IMInterstitial(manager.activity, interstitialId);
                }
                interstitial.setIMInterstitialListener(this);
                interstitial.loadInterstitial();
            }
            result = true;
        }
        catch (Exception e) {
            // Cleared so a later call retries creation from the start.
            interstitial = null;
            result = false;
        }
        return result;
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void onLeaveApplication(IMBanner banner) {
    }

    @Override
    public final int prepareAd(Runnable runnable) {
        return -2;
    }

    @Override
    public final void onBannerInteraction(IMBanner banner, Map map) {
    }

    @Override
    public final void onBannerRequestFailed(IMBanner banner, IMErrorCode code) {
        // DO_NOTHING is not counted as a failure, so the host gets no onAdFail for it.
        if (code != IMErrorCode.DO_NOTHING) {
            manager.onAdFail(AdNetwork.inmobi);
        }
    }

    @Override
    public final void onBannerRequestSucceeded(IMBanner banner) {
        manager.onAdLoad(AdNetwork.inmobi);
    }

    @Override
    public final void onDismissBannerScreen(IMBanner banner) {
    }

    @Override
    public final void onShowBannerScreen(IMBanner banner) {
    }

    @Override
    public final void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode code) {
        // Interstitial failures go through onInterstitialFail, apart from banner failures.
        manager.onInterstitialFail(AdNetwork.inmobi);
    }

    @Override
    public final void onInterstitialLoaded(IMInterstitial interstitial) {
        // Shown as soon as it loads; the parameter, which shadows the field, is the interstitial
        // that loaded.
        interstitial.show();
    }

    @Override
    public final void onDismissInterstitialScreen(IMInterstitial interstitial) {
        if (manager.visibilityListener != null) {
            manager.visibilityListener.onInterstitialDismissed();
        }
    }

    @Override
    public final void onLeaveApplication(IMInterstitial interstitial) {
    }

    @Override
    public final void onShowInterstitialScreen(IMInterstitial interstitial) {
        if (manager.visibilityListener != null) {
            manager.visibilityListener.onInterstitialShown();
        }
    }

    @Override
    public final void onInterstitialInteraction(IMInterstitial interstitial, Map map) {
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }
}
