// Stand-in for the LSM SDK's interstitial slot, which can't be had here. It shows nothing: every
// loadAd answers "no ad" through SlotListener.onFailedToReceiveInterstitialAd, posted on the main
// looper.
package com.talravik.android.lsmsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialSlot {

    private SlotListener listener;

    public InterstitialSlot(Context context) {
    }

    public void setSlotTag(String slotTag) {
    }

    public void setListener(SlotListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveInterstitialAd(null, null);
                }
            }
        });
    }

    public void destroy() {
    }
}
