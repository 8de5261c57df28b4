/*
 * Adapter for the lsm SDK covering a banner SlotView and an InterstitialSlot, with this object as
 * the listener for both. load builds the hidden SlotView once, with auto refresh off, and asks it
 * for an ad on each call; banner receive and failure callbacks go to the AdMediator.
 * showInterstitial creates the InterstitialSlot on first use and requests an ad each time.
 * Interstitial failures go to onInterstitialFail, and present and dismiss events go to the host's
 * visibilityListener. destroy tears down both and clears them so they can be rebuilt.
 */
package zendenia.ads;

import android.view.View;

import com.talravik.android.lsmsdk.BannerAdapter;
import com.talravik.android.lsmsdk.InterstitialAdapter;
import com.talravik.android.lsmsdk.InterstitialSlot;
import com.talravik.android.lsmsdk.SlotListener;
import com.talravik.android.lsmsdk.SlotView;

public final class LsmBanner extends AdBase implements SlotListener
{
    private InterstitialSlot interstitialSlot;
    final AdMediator manager;
    /**
     * Slot tag used in place of adUnitId when the host's sizeMode is 90.
     */
    private String largeSlotTag;
    private String interstitialSlotTag;

    public LsmBanner(AdMediator manager, String adUnitId, String largeSlotTag, String interstitialSlotTag) {
        super(manager, adUnitId);
        this.manager = manager;
        this.largeSlotTag = largeSlotTag;
        this.interstitialSlotTag = interstitialSlotTag;
    }

    @Override
    public final void load() {
        if (this.view == null) {
            SlotView newView = new SlotView(manager.activity);
            this.applyLayout(newView);
            // The tag is read only when the view is created; a later sizeMode change does not
            // affect an existing view.
            newView.setSlotTag(manager.sizeMode == 90 ? largeSlotTag : adUnitId);
            // With auto refresh off, new banner requests come only from load calls.
            newView.setAutoRefreshEnabled(false);
            newView.setListener(this);
            manager.bannerContainer.addView(newView);
            newView.setVisibility(View.GONE);
            this.view = newView;
        }
        ((SlotView)this.view).loadAd();
    }

    @Override
    public final boolean showInterstitial() {
        // Returns true once loadAd has been called without throwing; any exception is swallowed
        // and gives false.
        boolean result = false;
        try {
            // Created and wired once; later calls reuse the slot and only call loadAd.
            if (interstitialSlot == null) {
                interstitialSlot = new InterstitialSlot(manager.activity);
                interstitialSlot.setSlotTag(interstitialSlotTag);
                interstitialSlot.setListener(this);
            }
            interstitialSlot.loadAd();
            result = true;
        }
        catch (Exception e) {
        }
        return result;
    }

    @Override
    public final int prepareAd(Runnable runnable) {
        // No prepared-ad support; -2 is the 'none' state.
        return -2;
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void destroy() {
        // The two teardowns sit in separate try blocks, so a failing banner destroy still lets the
        // interstitial be destroyed.
        try {
            if (this.view != null) {
                ((SlotView)this.view).destroy();
            }
            // If destroy throws, this line is skipped and view keeps the old SlotView.
            this.view = null;
        }
        catch (Exception e) {
        }
        try {
            if (interstitialSlot != null) {
                interstitialSlot.destroy();
            }
            // This is skipped the same way when the interstitial destroy throws.
            interstitialSlot = null;
        }
        catch (Exception e) {
        }
    }

    @Override
    public final void onClick(BannerAdapter adapter, View view) {
    }

    @Override
    public final void onClickInterstitialAd(InterstitialAdapter adapter, Object ad) {
    }

    @Override
    public final void onClose(BannerAdapter adapter, View view) {
    }

    @Override
    public final void onDestroyCustomEventBannerAdapter(BannerAdapter adapter, String name) {
    }

    @Override
    public final void onDestroyCustomEventInterstitialAdapter(InterstitialAdapter adapter, String name) {
    }

    @Override
    public final void onDismissInterstitialScreen(InterstitialAdapter adapter, Object ad) {
        if (manager.visibilityListener != null) {
            manager.visibilityListener.onInterstitialDismissed();
        }
    }

    @Override
    public final void onDismissScreen(BannerAdapter adapter, View view) {
    }

    @Override
    public final void onFailedToLoadSlotView(SlotView view) {
    }

    @Override
    public final void onFailedToReceiveAd(BannerAdapter adapter, View view) {
        // Banner failures reach the host under lsm, while onFailedToLoadSlotView above reports
        // nothing.
        manager.onAdFail(AdNetwork.lsm);
    }

    @Override
    public final void onFailedToReceiveInterstitialAd(InterstitialAdapter adapter, Object ad) {
        manager.onInterstitialFail(AdNetwork.lsm);
    }

    @Override
    public final void onLeaveApplication(BannerAdapter adapter, View view) {
    }

    @Override
    public final void onLeaveApplicationInterstitial(InterstitialAdapter adapter, Object ad) {
    }

    @Override
    public final void onPresentInterstitialScreen(InterstitialAdapter adapter, Object ad) {
        // Only interstitial present and dismiss events reach the visibility listener; the banner
        // screen events are ignored.
        if (manager.visibilityListener != null) {
            manager.visibilityListener.onInterstitialShown();
        }
    }

    @Override
    public final void onPresentScreen(BannerAdapter adapter, View view) {
    }

    @Override
    public final void onReceiveAd(BannerAdapter adapter, View view) {
        manager.onAdLoad(AdNetwork.lsm);
    }

    @Override
    public final void onReceiveInterstitialAd(InterstitialAdapter adapter, Object ad) {
    }
}
