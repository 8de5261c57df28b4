/*
 * Scrolls the paged scroll view to page index 1, if the view exists.
 */
package zendenia.tubemate.slide;

final class StateRunnable implements Runnable {
  final TubeMate mate;

  StateRunnable(TubeMate mate) {
    this.mate = mate;
  }

  @Override
  public final void run() {
    if (this.mate.scrollView != null) {
      this.mate.scrollView.scrollToPage(1);
    }
  }
}
