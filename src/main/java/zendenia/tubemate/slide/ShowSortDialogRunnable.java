/*
 * Unless the mate is destroyed, shows the menu_sort choices under the w_playlist title and passes
 * the chosen index to SortChoiceListener.
 */
package zendenia.tubemate.slide;

import android.app.AlertDialog;

import zendenia.util.AppUtils;

final class ShowSortDialogRunnable implements Runnable {
  final TubeMate mate;

  ShowSortDialogRunnable(TubeMate mate) {
    this.mate = mate;
  }

  @Override
  public final void run() {
    if (!this.mate.destroyed) {
      new AlertDialog.Builder(AppUtils.getRootActivity(this.mate)).setTitle(R.string.w_playlist).setItems(R.array.menu_sort, new SortChoiceListener(this)).show();
    }
  }
}
