package zendenia.ads;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

/**
 * Interstitial listener for MobfoxAdapter. It forwards shown and closed events when a listener is
 * set, and reports a missing ad as an interstitial failure of mobfox.
 */
final class MobfoxAdListener implements AdListener
{
    final MobfoxAdapter owner;

    MobfoxAdListener(MobfoxAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void adLoadSucceeded(Ad ad) {
    }

    @Override
    public final void adShown(Ad ad, boolean flag) {
        if (owner.host.visibilityListener != null) {
            owner.host.visibilityListener.onInterstitialShown();
        }
    }

    @Override
    public final void adClicked() {
    }

    @Override
    public final void adClosed(Ad ad, boolean flag) {
        if (owner.host.visibilityListener != null) {
            owner.host.visibilityListener.onInterstitialDismissed();
        }
    }

    @Override
    public final void noAdFound() {
        owner.host.onInterstitialFail(AdNetwork.mobfox);
    }
}
