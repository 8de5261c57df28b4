/*
 * Defers the not-trusted warning for a video entry and mode: when run, it asks the activity to
 * show that dialog with the stored values.
 */
package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.VideoInfo;

final class DownloadRunnable implements Runnable {

	final TubeMate mate;
	private final VideoInfo entry;
	private final int mode;

	DownloadRunnable(TubeMate activity, VideoInfo entry, int mode) {
		this.mate = activity;
		this.entry = entry;
		this.mode = mode;
	}

	@Override
	public final void run() {
		mate.showNotTrustedDialog(this.entry, this.mode);
	}

}
