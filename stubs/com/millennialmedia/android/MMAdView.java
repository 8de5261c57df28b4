// Stand-in for the Millennial Media banner view, which can't be had here. It shows nothing: every
// getAd answers "no ad" through RequestListener.requestFailed, posted on the main looper.
// getAd() without an argument reuses the listener given to the first getAd(RequestListener).
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout implements MMAd {

    private RequestListener listener;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    public void getAd(RequestListener listener) {
        this.listener = listener;
        getAd();
    }

    public void getAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.requestFailed(MMAdView.this, new MMException("no ad"));
                }
            }
        });
    }
}
