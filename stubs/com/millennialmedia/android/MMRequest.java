// Stand-in for the Millennial Media ad request, which can't be had here. It carries nothing.
package com.millennialmedia.android;

import android.location.Location;

public class MMRequest {

    public MMRequest() {
    }

    public static void setUserLocation(Location location) {
    }
}
