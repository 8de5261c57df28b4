package zendenia.tubemate.slide;

final class ThirdListRefresh implements Runnable {
  final TubeMate mate;

  ThirdListRefresh(TubeMate mate) {
    this.mate = mate;
  }

  @Override
  public final void run() {
    if (this.mate.itemAdapter != null) {
      this.mate.itemAdapter.notifyDataSetChanged();
    }
  }
}
