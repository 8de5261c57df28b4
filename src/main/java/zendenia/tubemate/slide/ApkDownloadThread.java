/*
 * Downloads an APK on a background thread and then offers it to the system package installer.
 * WebCallbacks.onDownloadStart shows a progress dialog and starts this thread. A
 * DownloadProgressListener reports progress and holds a running flag, which DownloadCancelListener
 * clears when the dialog is canceled; that stops the downloader and skips the install step. Once
 * the destroyed check passes, the progress dialog is dismissed whether the download succeeds,
 * fails or is canceled.
 */
package zendenia.tubemate.slide;

import android.content.Intent;
import android.net.Uri;

import zendenia.download.Downloader;
import zendenia.file.FileUtils;
import zendenia.util.AppUtils;

import java.io.File;

final class ApkDownloadThread extends Thread {
	final WebCallbacks owner;
	private final String downloadUrl;
	private final String sourceUrl;
	private final String filePath;
	private final String title;

	ApkDownloadThread(WebCallbacks owner, String filePath, String sourceUrl, String title, String downloadUrl) {
		this.owner = owner;
		this.filePath = filePath;
		this.sourceUrl = sourceUrl;
		this.title = title;
		this.downloadUrl = downloadUrl;
	}

	@Override
	public final void run() {
		// If the activity is already destroyed, nothing runs and the dialog is not dismissed here.
		if (!this.owner.mate.destroyed) {
			try {
				File file = FileUtils.prepareFile(this.filePath);
				// An existing file at the path is removed first, so the download begins from an
				// empty file.
				if (file.exists()) {
					file.delete();
				}
				// sourceUrl receives the WebView's user agent from onDownloadStart, because of the
				// argument order there.
				Downloader downloader = Downloader.create(2, this.sourceUrl);
				DownloadProgressListener ddl = new DownloadProgressListener(owner, this.title);
				downloader.setListener(ddl);
				if (this.owner.mate.progressDialog != null) {
					this.owner.mate.progressDialog.setOnCancelListener(new DownloadCancelListener(this, ddl));
				}
				// Cookies found for the download URL, if any, are attached to the request.
				String cookie = Downloader.fetchWebCookies(this.downloadUrl);
				if (cookie != null) {
					downloader.setCookies(cookie);
				}
				downloader.downloadResumable(this.downloadUrl, file);
				// Offer the package for installation unless the download was canceled
				if (ddl.running) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					this.owner.mate.startActivity(intent);
				}
			} catch (Exception e) {
				this.owner.mate.showMessageText(String.format("%s %s", new Object[] {
						this.owner.mate.getString(R.string.com_fail_download_file),
						this.owner.mate.getString(R.string.com_try_other_site) }));
				AppUtils.logError(e);
			} finally {
				// The finally block dismisses the dialog after success, cancellation and errors
				// alike.
				this.owner.mate.dismissProgressDialog();
			}
		}
	}
}
