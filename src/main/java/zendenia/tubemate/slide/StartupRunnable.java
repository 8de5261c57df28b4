/*
 * Runs the activity's initialize when executed, and skips it once the activity is marked
 * destroyed.
 */
package zendenia.tubemate.slide;

final class StartupRunnable implements Runnable {
	final TubeMate mate;

	StartupRunnable(TubeMate activity) {
		this.mate = activity;
	}

	@Override
	public final void run() {
		if (!this.mate.destroyed)
			this.mate.initialize();
	}
}
