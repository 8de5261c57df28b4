/*
 * Delayed action that reveals the host's current adapter and then calls advance, but only while it
 * is still the host's delayedRunnable.
 */
package zendenia.ads;

import android.view.View;

public final class FallbackTask implements Runnable {

    final AdMediator host;

    public FallbackTask(AdMediator host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // A newer task stored in delayedRunnable turns this one into a no-op when it fires.
        if (this.host.delayedRunnable == this) {
            // The reveal is skipped when currentIndex is -1 or that slot is empty, but advance
            // still runs.
            if (this.host.currentIndex != -1 &&
                this.host.adapters[this.host.currentIndex] != null)
            {
                this.host.adapters[this.host.currentIndex].setVisibility(View.VISIBLE);
            }
            this.host.advance();
        }
    }
};
