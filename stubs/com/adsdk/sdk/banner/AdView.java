// Stand-in for the Mobfox banner view, which can't be had here. It contacts no server. The view
// asks for its first ad when it is created (the adapter's first load only builds it) and again on
// each loadNextAd; every answer is "no ad" through AdListener.noAdFound, posted on the main looper.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.adsdk.sdk.AdListener;

public class AdView extends FrameLayout {

    private AdListener listener;

    public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation, boolean animation) {
        super(context);
        loadNextAd();
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.noAdFound();
                }
            }
        });
    }

    public void pause() {
    }

    public void setAdspaceWidth(int width) {
    }

    public void setAdspaceHeight(int height) {
    }
}
