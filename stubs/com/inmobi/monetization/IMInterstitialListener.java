// Stand-in for the InMobi interstitial listener, which can't be had here.
package com.inmobi.monetization;

import java.util.Map;

public interface IMInterstitialListener {

    void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode code);

    void onInterstitialLoaded(IMInterstitial interstitial);

    void onDismissInterstitialScreen(IMInterstitial interstitial);

    void onLeaveApplication(IMInterstitial interstitial);

    void onShowInterstitialScreen(IMInterstitial interstitial);

    void onInterstitialInteraction(IMInterstitial interstitial, Map map);
}
