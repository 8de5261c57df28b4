// Stand-in for the LSM SDK's banner slot view, which can't be had here. It shows nothing: every
// loadAd answers "no ad" through SlotListener.onFailedToReceiveAd, posted on the main looper.
package com.talravik.android.lsmsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.talravik.android.lsmsdk.ads.AdSize;

public class SlotView extends FrameLayout {

    private SlotListener listener;

    public SlotView(Context context) {
        super(context);
    }

    public void setSlotTag(String slotTag) {
    }

    public void setAutoRefreshEnabled(boolean enabled) {
    }

    public void setSlotSize(AdSize size) {
    }

    public void setListener(SlotListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(null, SlotView.this);
                }
            }
        });
    }

    public void destroy() {
    }
}
