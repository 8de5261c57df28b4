// Stand-in for the Millennial Media interstitial, which can't be had here. It shows nothing: every
// fetch answers "no ad" through RequestListener.requestFailed, posted on the main looper.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {

    private RequestListener listener;

    public MMInterstitial(Context context) {
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setApid(String apid) {
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void fetch() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.requestFailed(MMInterstitial.this, new MMException("no ad"));
                }
            }
        });
    }

    public void display() {
    }
}
