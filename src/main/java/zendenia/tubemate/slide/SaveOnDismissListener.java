/*
 * When the folder chooser is dismissed, moves the item to the chooser's path and ignores any error
 * from the move.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

import zendenia.tubemate.dialog.FolderChooserDialog;
import zendenia.tubemate.downloads.DownloadItem;

final class SaveOnDismissListener implements DialogInterface.OnDismissListener {
  private final DownloadItem item;
  final TubeMate mate;
  private final FolderChooserDialog info;

  SaveOnDismissListener(TubeMate mate, DownloadItem item, FolderChooserDialog dialog) {
    this.mate = mate;
    this.item = item;
    this.info = dialog;
  }

  @Override
  public final void onDismiss(DialogInterface dlg) {
    try {
      // This runs on every dismissal, including a cancel, so the chooser's current path is used
      // either way.
      this.mate.downloadService.moveItem(this.item, this.info.getPath());
    } catch (Exception e) {
    }
  }
}
