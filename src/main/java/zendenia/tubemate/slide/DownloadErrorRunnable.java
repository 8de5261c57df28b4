/*
 * Reports a failed download: it clears the item's status text, refreshes the list, and shows the
 * result bundle's "msg" followed by the item's full path.
 */
package zendenia.tubemate.slide;

import android.os.Bundle;
import android.view.Gravity;

import zendenia.tubemate.downloads.DownloadItem;

final class DownloadErrorRunnable implements Runnable {
  private final DownloadItem item;
  final TubeMate mate;
  private final Bundle result;

  DownloadErrorRunnable(TubeMate mate, DownloadItem item, Bundle result) {
    this.mate = mate;
    this.item = item;
    this.result = result;
  }

  @Override
  public final void run() {
    if (!this.mate.destroyed) {
      // The status text is cleared even when there is no adapter; the centred message appears only
      // when the adapter exists.
      this.item.statusText = null;
      if (this.mate.itemAdapter != null) {
        this.mate.itemAdapter.notifyDataSetChanged();
        this.mate.showMessage(this.result.getString("msg") + "\n : " + this.item.getFullPath(), Gravity.CENTER);
      }
    }
  }
}
