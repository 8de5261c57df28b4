package zendenia.tubemate.slide;

final class SecondListRefresh implements Runnable {
  final TubeMate mate;

  SecondListRefresh(TubeMate mate) {
    this.mate = mate;
  }

  @Override
  public final void run() {
    if (this.mate.itemAdapter != null) {
      this.mate.itemAdapter.notifyDataSetChanged();
    }
  }
}
