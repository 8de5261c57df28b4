/*
 * Runnable posted by WebCallbacks.onCheck for a null URL; it clears the analysis by calling
 * analyzeVideo(null).
 */
package zendenia.tubemate.slide;

final class ClearItemTask implements Runnable {
	final WebCallbacks owner;
	ClearItemTask(WebCallbacks owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.mate.analyzeVideo(null);
	}
}
