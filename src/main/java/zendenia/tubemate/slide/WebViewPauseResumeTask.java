package zendenia.tubemate.slide;

import zendenia.util.CompatUtils;

/**
 * Posted 2000 ms after the format list is built. It pauses and then resumes the web view.
 */
final class WebViewPauseResumeTask implements Runnable {
  final MediaActionHandler owner;

  WebViewPauseResumeTask(MediaActionHandler mediaActionHandler) {
    this.owner = mediaActionHandler;
  }

  @Override
  public void run() {
    CompatUtils.pauseWebView(owner.tubeMate.webView);
    CompatUtils.resumeWebView(owner.tubeMate.webView);
  }
}
