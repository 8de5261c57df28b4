// Stand-in for the InMobi banner view, which can't be had here. It shows nothing: every
// loadBanner answers "no ad" through IMBannerListener.onBannerRequestFailed, posted on the main
// looper.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class IMBanner extends FrameLayout {

    private IMBannerListener listener;

    public IMBanner(Activity activity, String appId, int slotSize) {
        super(activity);
    }

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
    }

    public void setRefreshInterval(int seconds) {
    }

    public void loadBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerRequestFailed(IMBanner.this, IMErrorCode.NO_FILL);
                }
            }
        });
    }
}
