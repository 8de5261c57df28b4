package zendenia.ads;

/**
 * Receives shown and closed events from whichever network displays an interstitial. The manager's
 * reference to it may be null.
 */
public interface AdCallback
{
    void onInterstitialShown();

    void onInterstitialDismissed();
}
