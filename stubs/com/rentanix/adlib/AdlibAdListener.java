// Stand-in for the Adlib banner listener, which can't be had here.
package com.rentanix.adlib;

public interface AdlibAdListener {

    void onFailedToReceiveAd();

    void onReceiveAd();
}
