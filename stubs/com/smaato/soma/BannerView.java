// Stand-in for the Smaato banner view, which can't be had here. The app has no Smaato adapter;
// only the ad layout code names it, to set the ad dimension.
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    private final AdSettings adSettings = new AdSettings();

    public BannerView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }
}
