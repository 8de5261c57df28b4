/*
 * Ad callback that pauses the activity's web view while an interstitial ad is on screen and
 * resumes it once the ad is dismissed, both through CompatUtils.
 */
package zendenia.tubemate.slide;

import zendenia.ads.AdCallback;
import zendenia.util.CompatUtils;

final class TubeMateCallback implements AdCallback {
    final TubeMate mate;

    TubeMateCallback(TubeMate activity) {
        this.mate = activity;
    }

    @Override
    public final void onInterstitialShown() {
        CompatUtils.pauseWebView(this.mate.webView);
    }

    @Override
    public final void onInterstitialDismissed() {
        CompatUtils.resumeWebView(this.mate.webView);
    }
}
