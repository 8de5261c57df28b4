package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener {
  final TubeMate mate;

  DismissClickListener3(TubeMate mate) {
    this.mate = mate;
  }

  @Override
  public final void onClick(DialogInterface dlg, int which) {
    dlg.dismiss();
  }
}
