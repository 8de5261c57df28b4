/*
 * Clears the keep-screen-on flag only if this task is still the one stored in scheduledClear. Each
 * new watchtime request therefore restarts the one-minute timeout.
 */
package zendenia.tubemate.slide;

import android.view.WindowManager;

public final class ScreenFlagResetTask implements Runnable {
	final WebCallbacks owner;
	public ScreenFlagResetTask(WebCallbacks owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.scheduledClear == this) {
			owner.mate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
