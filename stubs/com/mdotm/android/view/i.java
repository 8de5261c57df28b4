// Stand-in for the MDotM SDK's banner view (obfuscated names as the adapter calls them), which
// can't be had here. It shows nothing: every a(listener, request) answers "no ad" through the
// listener's failure callback e(), posted on the main looper; h() releases the view.
package com.mdotm.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class i extends FrameLayout {

    public i(Context context) {
        super(context);
    }

    public void a(final com.mdotm.android.c.d listener, com.mdotm.android.d.a request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.e();
                }
            }
        });
    }

    public void h() {
    }
}
