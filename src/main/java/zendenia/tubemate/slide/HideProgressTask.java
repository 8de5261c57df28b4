/*
 * Hides the title progress bar unless the activity is destroyed; onItemClick posts this task 300
 * ms after progress reaches 100.
 */
package zendenia.tubemate.slide;

import android.view.View;

final class HideProgressTask implements Runnable {
	final WebCallbacks owner;
	HideProgressTask(WebCallbacks owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (!owner.mate.destroyed) {
			owner.mate.titleProgress.setVisibility(View.INVISIBLE);
		}
	}
}
