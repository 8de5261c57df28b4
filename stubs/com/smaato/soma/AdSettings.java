// Stand-in for the Smaato banner settings, which can't be had here.
package com.smaato.soma;

public class AdSettings {

    private AdDimension adDimension = AdDimension.DEFAULT;

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }
}
