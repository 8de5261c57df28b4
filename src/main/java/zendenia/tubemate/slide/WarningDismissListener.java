/*
 * OK button of the external storage warning; it only dismisses the dialog.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class WarningDismissListener implements DialogInterface.OnClickListener {
  final ExternalStorageWarningRunnable owner;

  WarningDismissListener(ExternalStorageWarningRunnable owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dlg, int which) {
    dlg.dismiss();
  }
}
