/*
 * Forwards AdMob banner load results from an AdmobBanner's AdView to its AdMediator as admob
 * success or failure; open and close events are ignored.
 */
package zendenia.ads;

import com.google.android.gms.ads.AdListener;

public final class AdmobListener extends AdListener
{
    final AdmobBanner owner;
    
    public AdmobListener(AdmobBanner owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // The error code is dropped, so every failure is reported the same way.
        owner.manager.onAdFail(AdNetwork.admob);
    }

    @Override
    public final void onAdClosed() {
    }

    @Override
    public final void onAdLoaded() {
        owner.manager.onAdLoad(AdNetwork.admob);
    }

    @Override
    public final void onAdOpened() {
    }
}
