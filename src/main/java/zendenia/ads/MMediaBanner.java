/*
 * Millennial Media adapter with three ad paths: a banner MMAdView, an on-demand interstitial for
 * showInterstitial, and a prepared interstitial that prepareAd drives through the inherited state
 * field. The banner reports load results to the AdMediator through this class's RequestListener
 * methods. The on-demand interstitial uses MMediaInterstitialListener, which displays it once it
 * is fetched. The prepared one uses MMediaPreparedListener, which moves state as fetches complete,
 * fail or close. Each request carries the device's last known location when one is found.
 */
package zendenia.ads;

import android.location.Location;
import android.view.View;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

import zendenia.util.AppUtils;

public final class MMediaBanner extends AdBase implements RequestListener
{
    /**
     * Created on the first showInterstitial and reused after that; it is displayed from
     * MMediaInterstitialListener.
     */
    MMInterstitial interstitial;
    MMInterstitial preparedInterstitial;
    /**
     * Runnable from the latest prepareAd call, posted to the host handler when the prepared
     * interstitial closes.
     */
    Runnable onClosed;
    final AdMediator manager;
    private String interstitialApid;
    private String preparedApid;

    public MMediaBanner(AdMediator manager, String adUnitId, String interstitialApid, String preparedApid) {
        super(manager, adUnitId);
        this.manager = manager;
        this.interstitialApid = interstitialApid;
        this.preparedApid = preparedApid;
        // The SDK is initialised on every construction.
        MMSDK.initialize(manager.activity);
    }

    @Override
    public final void load() {
        if (this.view == null) {
            // Creation errors go to mediationListener, when set, rather than being reported as a load
            // failure.
            try {
                MMAdView newView = new MMAdView(manager.activity);
                newView.setApid(adUnitId);
                newView.setMMRequest(createRequest());
                newView.setId(MMSDK.getDefaultAdId());
                this.applyLayout(newView);
                manager.bannerContainer.addView(newView);
                newView.setVisibility(View.GONE);
                // Only this first request passes this as the listener; later loads call getAd()
                // with no argument on the same view.
                newView.getAd(this);
                // Set after the first request, so a failure above leaves view null and the next
                // load tries creation again.
                this.view = newView;
            }
            catch (Exception e) {
                if (manager.mediationListener != null) {
                    manager.mediationListener.onAdError(AdNetwork.mmedia, e);
                }
            }
        }
        else {
            ((MMAdView)this.view).getAd();
        }
    }

    private MMRequest createRequest() {
        MMRequest request = new MMRequest();
        Location location = null;
        try {
            // Location lookup errors are ignored, and the request is returned without a location.
            location = AppUtils.getLastKnownLocation(manager.activity, 1);
        }
        catch (Exception e) {
        }
        if (location != null) {
            MMRequest.setUserLocation(location);
        }
        return request;
    }

    @Override
    public final boolean showInterstitial() {
        boolean result = false;
        try {
            if (interstitial == null) {
                interstitial = new MMInterstitial(manager.activity);
                interstitial.setMMRequest(createRequest());
                interstitial.setApid(interstitialApid);
                interstitial.setListener(new MMediaInterstitialListener(this));
            }
            // Fetches on every call. true only means the fetch was issued; the ad is displayed
            // later in MMediaInterstitialListener.requestCompleted.
            interstitial.fetch();
            result = true;
        }
        catch (Exception e) {
        }
        return result;
    }

    @Override
    public final int prepareAd(Runnable runnable) {
        int result = -2;
        try {
            // Replaced on every call, whatever the state.
            this.onClosed = runnable;
            // Example: the first call, with state -2, fetches and returns 0, and calls made while
            // the fetch is pending also return 0. After requestCompleted sets 1, the next call
            // displays and returns 2. A failure sets -1, and calls return -1 until ResetStateTask
            // sets -2.
            switch (state) {
            case -2:
                if (preparedInterstitial == null) {
                    preparedInterstitial = new MMInterstitial(manager.activity);
                    preparedInterstitial.setMMRequest(createRequest());
                    preparedInterstitial.setApid(this.preparedApid);
                    preparedInterstitial.setListener(new MMediaPreparedListener(this));
                }
                state = 0;
                preparedInterstitial.fetch();
                break;
            case 1:
                preparedInterstitial.display();
                state = 2;
                break;
            default:
                break;
            }
            // A thrown exception skips this line, and the call returns -2.
            result = state;
        }
        catch (Exception e) {
        }
        return result;
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void MMAdOverlayClosed(MMAd ad) {
    }

    @Override
    public final void MMAdOverlayLaunched(MMAd ad) {
    }

    @Override
    public final void MMAdRequestIsCaching(MMAd ad) {
    }

    @Override
    public final void onSingleTap(MMAd ad) {
    }

    @Override
    public final void requestCompleted(MMAd ad) {
        // These two callbacks serve only the banner; each interstitial has its own listener.
        manager.onAdLoad(AdNetwork.mmedia);
    }

    @Override
    public final void requestFailed(MMAd ad, MMException e) {
        manager.onAdFail(AdNetwork.mmedia);
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }
}
