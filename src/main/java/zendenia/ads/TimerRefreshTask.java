/*
 * Task posted by RefreshTimer.scheduleNext. It reloads the first adapter while the banner is
 * visible and reports a thrown exception as a failure of networks[0].
 */
package zendenia.ads;

final class TimerRefreshTask implements Runnable {

    final RefreshTimer timer;

    TimerRefreshTask(RefreshTimer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        try {
            // Cleared first, even if load then throws, so scheduleNext can post again and the
            // timer thread goes back to posting LoadTasks.
            this.timer.scheduled = false;
            if (this.timer.host.bannerVisible) {
                this.timer.host.adapters[0].load();
            }
        }
        catch (Exception e) {
            this.timer.host.onAdFail(this.timer.host.networks[0]);
        }
    }
}
