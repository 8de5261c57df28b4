// Stand-in for the InMobi interstitial, which can't be had here. It shows nothing: every
// loadInterstitial answers "no ad" through IMInterstitialListener.onInterstitialFailed, posted on
// the main looper.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {

    private IMInterstitialListener listener;

    public IMInterstitial(Activity activity, String appId) {
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.NO_FILL);
                }
            }
        });
    }

    public void show() {
    }
}
