package zendenia.ads;

/**
 * Receives what the banner mediation does: which networks it will try, each adapter created (0),
 * requested (1) and shown (2), an adapter that could not be created, and log lines.
 */
public interface AdMediationListener
{
    void onAdEvent(int event, AdNetwork network);

    void onAdError(AdNetwork network, Throwable error);

    void onNetworksSelected(AdNetwork[] networks);

    void logEvent(String category, String action);
}
