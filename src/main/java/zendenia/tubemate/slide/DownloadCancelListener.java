/*
 * Reacts when the progress dialog of an APK download is canceled.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
	final ApkDownloadThread thread;
	private final DownloadProgressListener progressListener;

	DownloadCancelListener(ApkDownloadThread downloadThread, DownloadProgressListener ddl) {
		thread = downloadThread;
		progressListener = ddl;
	}

	@Override public final void onCancel(DialogInterface dialog) {
		// Clearing the flag makes shouldContinue return false to the downloader, and
		// ApkDownloadThread then skips the install prompt.
		progressListener.running = false;
		thread.owner.mate.showMessageRes(R.string.com_operation_canceled);
	}
}
