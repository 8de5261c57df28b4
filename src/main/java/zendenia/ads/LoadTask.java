/*
 * Handler task posted by the RefreshTimer thread. While the banner is visible it loads the first
 * adapter, and any exception from that load is reported to the host as a failure of networks[0].
 */
package zendenia.ads;

final class LoadTask implements Runnable {

    final RefreshTimer timer;

    LoadTask(RefreshTimer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        try {
            if (this.timer.host.bannerVisible) {
                this.timer.host.adapters[0].load();
            }
        }
        catch (Exception e) {
            this.timer.host.onAdFail(this.timer.host.networks[0]);
        }
    }
}
