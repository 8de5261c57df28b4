/*
 * Dialog button that queues an optional action on the mate's handler rather than running it inside
 * the click, then dismisses the dialog.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class RunnableClickListener implements DialogInterface.OnClickListener {
  private final Runnable action;
  final TubeMate mate;

  RunnableClickListener(TubeMate mate, Runnable action) {
    this.mate = mate;
    this.action = action;
  }

  @Override
  public final void onClick(DialogInterface dlg, int which) {
    if (this.action != null) {
      this.mate.handler.post(this.action);
    }
    dlg.dismiss();
  }
}
