// Stand-in for the Millennial Media request listener, which can't be had here.
package com.millennialmedia.android;

public interface RequestListener {

    void MMAdOverlayClosed(MMAd ad);

    void MMAdOverlayLaunched(MMAd ad);

    void MMAdRequestIsCaching(MMAd ad);

    void onSingleTap(MMAd ad);

    void requestCompleted(MMAd ad);

    void requestFailed(MMAd ad, MMException e);
}
