// Stand-in for the Adlib banner view, which can't be had here. It shows nothing: every startAd
// answers "no ad" through AdlibAdListener.onFailedToReceiveAd, posted on the main looper.
package com.rentanix.adlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdlibAdView extends FrameLayout {

    private AdlibAdListener listener;

    public AdlibAdView(Context context, String adUnitId) {
        super(context);
    }

    public void setAdlibAdListener(AdlibAdListener listener) {
        this.listener = listener;
    }

    public void startAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd();
                }
            }
        });
    }

    public void stopAd() {
    }

    public void destroyAd() {
    }
}
