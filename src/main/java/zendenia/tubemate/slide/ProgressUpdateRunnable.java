/*
 * Stores a new byte count on a DownloadDialog and redraws its bar and status text, first picking
 * up any new total size from the download service.
 */
package zendenia.tubemate.slide;

import android.util.Log;

import zendenia.tubemate.downloads.DownloadItem;

final class ProgressUpdateRunnable implements Runnable {
  final DownloadDialog dialog;
  private final long bytes;

  ProgressUpdateRunnable(DownloadDialog dialog, long bytes) {
    this.dialog = dialog;
    this.bytes = bytes;
  }

  @Override
  public final void run() {
    this.dialog.progress = this.bytes;
    DownloadItem item = this.dialog.downloadService.getItem(this.dialog.jobId);
    if (!(item == null || this.dialog.totalBytes == item.totalBytes)) {
      this.dialog.totalBytes = item.totalBytes;
      // The bar counts thousands of bytes so that large sizes fit an int; e.g. 5,000,000 bytes
      // gives a max of 5000.
      this.dialog.progressBar.setMax((int) (this.dialog.totalBytes / 1000));
    }
    try {
      this.dialog.progressBar.setProgress((int) (this.dialog.progress / 1000));
      // The percentage is 0 while the total is 0, which avoids dividing by zero; 2500 of 10000
      // bytes gives 25%.
      this.dialog.statusView.setText(String.format("%s/%s (%d%%, %s)", new Object[]{DownloadService.formatSize(this.dialog.progress),DownloadService.formatSize(this.dialog.totalBytes),Long.valueOf(this.dialog.totalBytes != 0 ? (this.dialog.progress * 100) / this.dialog.totalBytes : 0),this.dialog.downloadWatcher.speedText}));
    } catch (Exception e) {
      Log.e("TubeMate", e.toString());
    }
  }
}
