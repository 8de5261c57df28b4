// Stand-in for the AdMob ad request (Google Mobile Ads SDK), which can't be had here. It carries
// nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
