package zendenia.tubemate.slide;

import zendenia.util.CompatUtils;

/**
 * Posted 2000 ms after the format list is built. It calls CompatUtils.a and then CompatUtils.b on
 * the web view.
 */
final class CrashLogTask implements Runnable {
  final MediaActionHandler owner;

  CrashLogTask(MediaActionHandler mediaActionHandler) {
    this.owner = mediaActionHandler;
  }

  @Override
  public void run() {
    CompatUtils.a(owner.tubeMate_.webView);
    CompatUtils.b(owner.tubeMate_.webView);
  }
}
