// Stand-in for the InMobi SDK entry point, which can't be had here. Initialising does nothing.
package com.inmobi.commons;

import android.content.Context;

public final class InMobi {

    private InMobi() {
    }

    public static void initialize(Context context, String appId) {
    }
}
