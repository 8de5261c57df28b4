// Stand-in for the Mobfox ad listener, which can't be had here.
package com.adsdk.sdk;

public interface AdListener {

    void adLoadSucceeded(Ad ad);

    void adShown(Ad ad, boolean flag);

    void adClicked();

    void adClosed(Ad ad, boolean flag);

    void noAdFound();
}
