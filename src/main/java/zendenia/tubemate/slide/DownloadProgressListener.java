/*
 * Receives Downloader callbacks during an APK download. It stores the total length and reports
 * each progress step through the media action handler as the title followed by read and total
 * sizes. The download continues only while running is true; DownloadCancelListener clears that
 * flag and ApkDownloadThread reads it afterwards.
 */
package zendenia.tubemate.slide;

import android.os.Bundle;

import zendenia.download.DownloaderListener;

public final class DownloadProgressListener implements DownloaderListener {
	final WebCallbacks owner;
	long totalSize;
	public boolean running;
	public String title;

	public DownloadProgressListener(WebCallbacks owner, String title) {
		this.owner = owner;
		// The total size shows as 0 until onTotalLength reports the real length.
		this.totalSize = 0L;
		this.running = true;
		this.title = title;
	}

	@Override
	public final void onTotalLength(long totalBytes) {
		totalSize = totalBytes;
	}

	@Override
	public final boolean shouldContinue() {
		return running;
	}

	@Override
	public final void onStatus(int resultCode, Bundle resultData) {
	}

	@Override
	public final void onProgress(long readBytes, long[][] segments) {
		String messageToShow = String.format("%s\n(%s/%s)", title,
				DownloadService.formatSize(readBytes),
				DownloadService.formatSize(this.totalSize));
		this.owner.mate.mediaActionHandler.onStatus(messageToShow);
	}
}
