/*
 * Closes the dialog whenever any of its buttons is clicked; the TubeMate passed to the constructor
 * is only stored.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {
  final TubeMate mate;

  DialogDismissClickListener(TubeMate mate) {
    this.mate = mate;
  }

  @Override
  public final void onClick(DialogInterface dlg, int which) {
    dlg.dismiss();
  }
}
