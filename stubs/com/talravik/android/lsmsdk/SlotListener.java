// Stand-in for the LSM SDK's slot listener, which can't be had here.
package com.talravik.android.lsmsdk;

import android.view.View;

public interface SlotListener {

    void onClick(BannerAdapter adapter, View view);

    void onClickInterstitialAd(InterstitialAdapter adapter, Object ad);

    void onClose(BannerAdapter adapter, View view);

    void onDestroyCustomEventBannerAdapter(BannerAdapter adapter, String name);

    void onDestroyCustomEventInterstitialAdapter(InterstitialAdapter adapter, String name);

    void onDismissInterstitialScreen(InterstitialAdapter adapter, Object ad);

    void onDismissScreen(BannerAdapter adapter, View view);

    void onFailedToLoadSlotView(SlotView view);

    void onFailedToReceiveAd(BannerAdapter adapter, View view);

    void onFailedToReceiveInterstitialAd(InterstitialAdapter adapter, Object ad);

    void onLeaveApplication(BannerAdapter adapter, View view);

    void onLeaveApplicationInterstitial(InterstitialAdapter adapter, Object ad);

    void onPresentInterstitialScreen(InterstitialAdapter adapter, Object ad);

    void onPresentScreen(BannerAdapter adapter, View view);

    void onReceiveAd(BannerAdapter adapter, View view);

    void onReceiveInterstitialAd(InterstitialAdapter adapter, Object ad);
}
