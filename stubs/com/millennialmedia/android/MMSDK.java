// Stand-in for the Millennial Media SDK entry point, which can't be had here. Initialising does
// nothing.
package com.millennialmedia.android;

import android.content.Context;

public final class MMSDK {

    private static final int DEFAULT_AD_ID = 0x4d4d0001;

    private MMSDK() {
    }

    public static void initialize(Context context) {
    }

    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }
}
