/*
 * Holds a download item and a mode so that opening the file in another app can be queued as a
 * Runnable and carried out when it runs.
 */
package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.DownloadItem;

final class DeferredRunnable implements Runnable {

	final TubeMate mate;
	private final DownloadItem item;
	private final int mode;

	DeferredRunnable(TubeMate activity, DownloadItem item,
			int mode) {
		this.mate = activity;
		this.item = item;
		this.mode = mode;
	}

	@Override
	public final void run() {
		// Forwards the captured item and mode to openFileExternal.
		this.mate.openFileExternal(this.item, this.mode);
	}

}
