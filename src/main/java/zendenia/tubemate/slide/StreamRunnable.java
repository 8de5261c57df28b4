package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.DownloadItem;

final class StreamRunnable implements Runnable {

	final TubeMate mate;
	private final int position;
	private final DownloadItem item;

	StreamRunnable(TubeMate activity, int position,
			DownloadItem item) {
		this.mate = activity;
		this.position = position;
		this.item = item;
	}

	@Override
	public final void run() {
		// Keeps the position and item so playback can start when the runnable runs.
		this.mate.mediaPlayerManager
				.playItem(this.position, this.item);
	}

}
