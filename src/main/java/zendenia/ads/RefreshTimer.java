/*
 * Drives periodic banner reloads from a background thread. While host.bannerVisible holds, it
 * posts a LoadTask to the host handler once per interval, unless a TimerRefreshTask from
 * scheduleNext is still pending. The scheduled flag links the two paths: scheduleNext sets it, and
 * that task clears it when it runs.
 */
package zendenia.ads;

public final class RefreshTimer implements Runnable {

    final AdMediator host;
    /**
     * volatile because the timer thread reads it while tasks run through the host handler write
     * it.
     */
    volatile boolean scheduled;
    private long intervalMillis;
    private Thread thread;
    
    public RefreshTimer(AdMediator adManager, int intervalSeconds) {
        this.host = adManager;
        this.scheduled = false;
        // This is int arithmetic, so intervals above 2147483 seconds overflow before being widened
        // to long.
        this.intervalMillis = intervalSeconds * 1000;
    }

    protected final void scheduleNext() {
        if (this.scheduled == false && this.host.bannerVisible) {
            this.scheduled = true;
            this.host.handler.postDelayed(new TimerRefreshTask(this), intervalMillis);
        }
    }

    @Override
    public final void run() {
        // The loop, and with it the thread, ends once bannerVisible is false; start must be called
        // again to resume.
        while (this.host.bannerVisible) {
            if (!this.scheduled) {
                this.host.handler.post(new LoadTask(this));
            }
            try {
                // Interruptions are ignored, so the loop stops only through bannerVisible.
                Thread.sleep(intervalMillis);
            }
            catch(Exception e) {
            }
        }
        this.thread = null;
    }

    public final void start() {
        // Starts a new thread only when none is running, so two loops never run at once.
        if (this.thread == null || !this.thread.isAlive()) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }
};
