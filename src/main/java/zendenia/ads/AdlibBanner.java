/*
 * Adlib banner adapter. load builds a hidden AdlibAdView once, attaches it to the host's banner
 * container and starts an ad on every call. The listener callbacks stop the view and report
 * success or failure to the AdMediator. There is no interstitial or prepared-ad support.
 */
package zendenia.ads;

import android.view.View;

import com.rentanix.adlib.AdlibAdListener;
import com.rentanix.adlib.AdlibAdView;

public final class AdlibBanner extends AdBase implements AdlibAdListener
{
    final AdMediator manager;
    
    public AdlibBanner(AdMediator manager, String adUnitId) {
        super(manager, adUnitId);
        this.manager = manager;
    }

    @Override
    public final void load() {
        try {
            // A missing unit id becomes a checked Exception, which sneakyThrow below rethrows
            // unwrapped.
            if (this.adUnitId == null) throw new Exception("AD Unit ID not found");
            if (this.view == null) {
                AdlibAdView newView = new AdlibAdView(manager.activity, adUnitId);
                this.applyLayout(newView);
                newView.setAdlibAdListener(this);
                // Added hidden; showing it is left to the host through setVisibility.
                newView.setVisibility(View.GONE);
                manager.bannerContainer.addView(newView);
                this.view = newView;
            }
            ((AdlibAdView)this.view).startAd();
        }
        catch (Throwable error) {
            // sneakyThrow always throws, so this throw never runs and only marks the end of the
            // catch for the compiler. Errors from building or starting the view reach the caller
            // with their original type.
            throw sneakyThrow(error);
        }
    }

    @Override
    public final boolean showInterstitial() { return false; }

    @Override
    public final void destroy() {
        if (this.view != null) {
            ((AdlibAdView)this.view).destroyAd();
            // Nulled so the next load builds a fresh view and calls startAd on it.
            this.view = null;
        }
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final int prepareAd(Runnable runnable) {
        // -2 is the 'none' state, meaning no prepared ad.
        return -2;
    }
    
    @Override
    public final void onFailedToReceiveAd() {
        ((AdlibAdView)this.view).stopAd();
        manager.onAdFail(AdNetwork.adlib);
    }

    @Override
    public final void onReceiveAd() {
        ((AdlibAdView)this.view).stopAd();
        manager.onAdLoad(AdNetwork.adlib);
    }

    // rethrows the original throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
