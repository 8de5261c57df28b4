// Stand-in for the Mobfox interstitial manager, which can't be had here. It contacts no server:
// every requestAd answers "no ad" through AdListener.noAdFound, posted on the main looper.
package com.adsdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdManager {

    private AdListener listener;

    public AdManager(Context context, String requestUrl, String publisherId, boolean includeLocation) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void requestAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.noAdFound();
                }
            }
        });
    }
}
