package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.DownloadItem;

final class StreamPlayRunnable implements Runnable {
	final TubeMate mate;
	private final int mode;
	private final DownloadItem item;

	StreamPlayRunnable(TubeMate activity, int mode,
			DownloadItem item) {
		this.mate = activity;
		this.mode = mode;
		this.item = item;
	}

	@Override
	public final void run() {
		// Keeps the mode and item so playback can start when the runnable runs.
		this.mate.mediaPlayerManager
				.playItem(this.mode, this.item);
	}
}
