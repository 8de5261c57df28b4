/*
 * Builds and shows a full-width ad dialog whose body is a WebView loading either a given URL or a
 * locally stored ad page. It then wires in the link handler, close button, cancel listener and
 * title provider, which all reach the shared TubeMate through this runnable. An optional interval
 * limits how often the dialog appears, using a per-ad counter kept in preferences. Any exception
 * while building the dialog is swallowed, so a failed build shows nothing and tracks nothing.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.webbridge.JsBridge;
import zendenia.ui.ChromeClient;
import zendenia.util.AppUtils;
import zendenia.util.CompatUtils;

final class AdDialogRunnable implements Runnable {
  private final String adId;
  /**
   * Show the dialog on every N-th run only; 0 shows it on every run.
   */
  private final int interval;
  private final String mode;
  final TubeMate mate;
  private final String url;
  private final String urlFilter;
  private final String installTag;

  AdDialogRunnable(TubeMate mate, int interval, String id, String url, String filter, String mode, String pkg) {
    this.mate = mate;
    this.interval = interval;
    this.adId = id;
    this.url = url;
    this.urlFilter = filter;
    this.mode = mode;
    this.installTag = pkg;
  }

  @Override
  public final void run() {
    if (!this.mate.destroyed) {
      try {
        if (this.interval != 0) {
          // The counter is read, incremented and saved before the check. With interval 3,
          // successive runs read 0, 1, 2, 3, so the dialog shows at 0 and 3 and is skipped at 1
          // and 2.
          String key = "l_ha.f_" + this.adId;
          int freq = this.mate.prefs.getInt(key, 0);
          this.mate.prefs.edit().putInt(key, freq + 1).commit();
          if (freq % this.interval != 0) {
            return;
          }
        }
        final Dialog dlg = new Dialog(AppUtils.getRootActivity(this.mate));
        dlg.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView, because Android throws once
        // content has been set.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dlg_ad);
        WebView webView = (WebView) dlg.findViewById(R.id.dlg_ad_webview);
        // The "hoi" bridge is registered only from API 17 on, where the WebView exposes only
        // methods annotated for JavaScript; older devices get no bridge at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          webView.addJavascriptInterface(new JsBridge(this.mate, webView, null, 0), "hoi");
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        CompatUtils.enableOverviewMode(webSettings);
        // With no URL, the page is read from a folder named by the ad id under the storage root.
        if (this.url == null) {
          webView.loadUrl(String.format("file://%s/.tubemate/ad/%s/index.html", AppSettings.storageRoot, this.adId));
        } else {
          webView.loadUrl(this.url);
        }
        ChromeClient chromeClient = new ChromeClient(this.mate);
        chromeClient.setTitleProvider(new AppTitleProvider(this));
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new AdWebViewClient(this, this.urlFilter, this.adId, this.mode, dlg, this.installTag));
        Button okButton = (Button) dlg.findViewById(R.id.btn_infrom_ok);
        okButton.setText(R.string.w_close);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new OkButtonClickListener(this, dlg, this.adId));
        dlg.setOnCancelListener(new AdCancelListener(this, dlg, this.adId));
        // When the interval limits how often the dialog shows, the don't-show-again box is hidden,
        // so the close and cancel listeners never see it ticked.
        if (this.interval != 0) {
          dlg.findViewById(R.id.cb_no_again).setVisibility(View.GONE);
        }
        dlg.show();
        // The view is tracked only after show() returns without throwing.
        if (this.mate.tracker != null) {
          this.mate.tracker.trackAction(this.adId, "view");
        }
      } catch (Exception e) {
      }
    }
  }
}
