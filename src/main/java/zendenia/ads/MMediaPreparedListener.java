/*
 * Drives MMediaBanner's state for its prepared interstitial. A completed fetch marks it ready. A
 * failed fetch marks it failed and, when interstitials are enabled, schedules a ResetStateTask.
 * Closing the overlay makes it ready for a new fetch and posts the owner's onClosed runnable.
 */
package zendenia.ads;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.RequestListener;

final class MMediaPreparedListener implements RequestListener
{
    final MMediaBanner owner;

    MMediaPreparedListener(MMediaBanner owner) {
        this.owner = owner;
    }

    @Override
    public final void MMAdOverlayClosed(MMAd ad) {
        // When interstitialEnabled is false, closing leaves state at 2 and posts nothing, so
        // prepareAd keeps returning 2.
        if (owner.manager.interstitialEnabled) {
            owner.state = -2;
            if (owner.onClosed != null) {
                owner.manager.handler.post(owner.onClosed);
            }
            if (owner.manager.visibilityListener != null) {
                owner.manager.visibilityListener.onInterstitialDismissed();
            }
        }
    }

    @Override
    public final void MMAdOverlayLaunched(MMAd ad) {
        if (owner.manager.visibilityListener != null) {
            owner.manager.visibilityListener.onInterstitialShown();
        }
    }

    @Override
    public final void MMAdRequestIsCaching(MMAd ad) {
    }

    @Override
    public final void onSingleTap(MMAd ad) {
    }

    @Override
    public final void requestCompleted(MMAd ad) {
        // The next prepareAd call sees 1 and displays the ad.
        owner.state = 1;
    }

    @Override
    public final void requestFailed(MMAd ad, MMException e) {
        owner.state = -1;
        // With interstitialInterval 60000, state goes back to -2 after 30000 ms; with
        // interstitials disabled it stays at -1.
        if (owner.manager.interstitialEnabled) {
            // allow a new request after half the interval
            owner.manager.handler.postDelayed(new ResetStateTask(this), owner.manager.interstitialInterval / 2);
        }
    }
}
