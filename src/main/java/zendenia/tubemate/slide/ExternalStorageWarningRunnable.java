/*
 * Shows a warning dialog combining the move-to-external text, the internal-storage-required text
 * and the given path; its OK button only dismisses it.
 */
package zendenia.tubemate.slide;

import android.app.AlertDialog;

final class ExternalStorageWarningRunnable implements Runnable {
  private final String path;
  final TubeMate mate;

  ExternalStorageWarningRunnable(TubeMate mate, String path) {
    this.mate = mate;
    this.path = path;
  }

  @Override
  public final void run() {
    new AlertDialog.Builder(this.mate).setTitle(R.string.w_warning_cap).setMessage(String.format("%s\n%s (%s)", this.mate.getString(R.string.com_warn_move_to_ext),this.mate.getString(R.string.downloader_warn_internal_required),this.path)).setPositiveButton(android.R.string.ok, new WarningDismissListener(this)).show();
  }
}
