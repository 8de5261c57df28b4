/*
 * Redraws the download list if its adapter exists, and does nothing before the adapter is created.
 */
package zendenia.tubemate.slide;

final class MainListRefresh implements Runnable {
  final TubeMate mate;

  MainListRefresh(TubeMate mate) {
    this.mate = mate;
  }

  @Override
  public final void run() {
    if (this.mate.itemAdapter != null) {
      this.mate.itemAdapter.notifyDataSetChanged();
    }
  }
}
