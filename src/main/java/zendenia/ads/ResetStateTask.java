/*
 * Sets the MMediaBanner's prepared-interstitial state back to -2, so the next prepareAd fetches
 * again.
 */
package zendenia.ads;

final class ResetStateTask implements Runnable
{
    final MMediaPreparedListener listener;

    ResetStateTask(MMediaPreparedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.owner.state = -2;
    }
}
