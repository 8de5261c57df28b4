/*
 * After closing the dialog, moves a download to the second directory returned by
 * getExternalFilesDirs, under /mp3 for audio extensions and /Video otherwise.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

import zendenia.tubemate.downloads.DownloadItem;
import zendenia.util.CompatUtils;

import java.io.File;

final class MoveFolderClickListener implements DialogInterface.OnClickListener {
  private final DownloadItem item;
  final TubeMate mate;

  MoveFolderClickListener(TubeMate mate, DownloadItem item) {
    this.mate = mate;
    this.item = item;
  }

  @Override
  public final void onClick(DialogInterface dlg, int which) {
    dlg.dismiss();
    File[] dirs = CompatUtils.getExternalFilesDirs(this.mate);
    // Nothing is moved when there is only one directory or the second one is null.
    if (dirs != null && dirs.length > 1 && dirs[1] != null) {
      String ext = "/Video";
      if (DownloadItem.isAudioExtension(this.item.getExtension())) {
        ext = "/mp3";
      }
      this.mate.downloadService.moveItem(this.item, dirs[1].getAbsolutePath() + ext);
    }
  }
}
