package zendenia.ads;

/**
 * Receives shown and closed events from whichever network displays an interstitial. The manager's
 * reference to it may be null.
 */
public interface InterstitialListener
{
    void onInterstitialShown();

    void onInterstitialClosed();
}
