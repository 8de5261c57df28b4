/*
 * Listener for MMediaBanner's on-demand interstitial. A completed fetch displays
 * owner.interstitial at once, and a failed fetch goes to the host's onInterstitialFail. Overlay
 * launch and close are passed to the host's visibilityListener when one is set.
 */
package zendenia.ads;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.RequestListener;

final class MMediaInterstitialListener implements RequestListener
{
    final MMediaBanner owner;

    MMediaInterstitialListener(MMediaBanner owner) {
        this.owner = owner;
    }

    @Override
    public final void MMAdOverlayClosed(MMAd ad) {
        if (owner.manager.visibilityListener != null) {
            owner.manager.visibilityListener.onInterstitialDismissed();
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
        // Displays the owner's field rather than the ad argument; that field holds the
        // interstitial this listener was attached to.
        owner.interstitial.display();
    }

    @Override
    public final void requestFailed(MMAd ad, MMException e) {
        owner.manager.onInterstitialFail(AdNetwork.mmedia);
    }
}
