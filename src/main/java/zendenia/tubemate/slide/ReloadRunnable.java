/*
 * Reloads the main web view when posted, without checking whether the activity was destroyed.
 */
package zendenia.tubemate.slide;

final class ReloadRunnable implements Runnable {
  final TubeMate mate;

  ReloadRunnable(TubeMate mate) {
    this.mate = mate;
  }

  @Override
  public final void run() {
    this.mate.webView.reload();
  }
}
