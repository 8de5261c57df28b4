/*
 * Defers playing a downloaded item in an external app: when run, it passes the activity and the
 * item's full path to TubeMate.playWithExternalApp.
 */
package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.DownloadItem;

final class PlayRunnable implements Runnable {

	final TubeMate mate;
	private final DownloadItem item;

	PlayRunnable(TubeMate activity, DownloadItem item) {
		this.mate = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		TubeMate.playWithExternalApp(this.mate, this.item.getFullPath());
	}
}
