/*
 * Decides where each navigation in the ad WebView goes. An http link that contains the ad's filter
 * counts as a click, and depending on mode it opens in the app's own browser, in an external
 * viewer, or stays in the WebView. Other http links load in place, and non-http links are handed
 * to the system. After any handled navigation, a non-null package tag adds an id:tag:minute entry
 * to the "l_check_ad_install" preference, which InstalledAdsCheckThread reads later.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
  private final String adId;
  private final String installTag;
  private final String mode;
  final AdDialogRunnable owner;
  private final String urlFilter;
  private final Dialog dialog;

  AdWebViewClient(AdDialogRunnable owner, String filter, String id, String mode, Dialog dialog, String pkg) {
    this.owner = owner;
    this.urlFilter = filter;
    this.adId = id;
    this.mode = mode;
    this.dialog = dialog;
    this.installTag = pkg;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    try {
      if (url.startsWith("http")) {
        // Click handling needs three things: a filter, a URL containing it, and a tracker. Mode
        // "D" loads the page in the app, "I" opens an external viewer, and any other mode falls
        // through and loads the page in place.
        if (!(this.urlFilter == null || !url.contains(this.urlFilter) || this.owner.mate.tracker == null)) {
          this.owner.mate.tracker.trackAction(this.adId, "click");
          if ("D".equals(this.mode)) {
            this.owner.mate.loadPage(url);
            this.dialog.dismiss();
            return true;
          } else if ("I".equals(this.mode)) {
            this.owner.mate.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            this.dialog.dismiss();
            return true;
          }
        }
        // Moving to another host removes the "hoi" bridge, so pages from that host cannot call it.
        if (!isSameHost(view.getUrl(), url)) {
          view.removeJavascriptInterface("hoi");
        }
        view.loadUrl(url);
      } else {
        // For non-http URLs, mode is used as a substring test. A URL that contains it is not
        // launched; the dialog is only closed.
        if (this.mode == null || !url.contains(this.mode)) {
          this.owner.mate.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          if (this.owner.mate.tracker != null) {
            this.owner.mate.tracker.trackAction(this.adId, "click");
          }
        }
        this.dialog.dismiss();
      }
      if (this.installTag != null) {
        // The new entry goes in front of older ones, e.g. "ad1:pkg:28000000;" followed by the
        // previous value. An empty previous value leaves a trailing semicolon.
        this.owner.mate.prefs.edit().putString("l_check_ad_install", String.format("%s:%s:%d;%s", this.adId, this.installTag, System.currentTimeMillis() / 60000, this.owner.mate.prefs.getString("l_check_ad_install", ""))).commit();
      }
    } catch (Exception e) {
    }
    // Returning true means the WebView never follows a link by itself; every load is done by the
    // explicit loadUrl above.
    return true;
  }

  /**
   * A null current URL counts as a different host, so the bridge is removed.
   */
  private static boolean isSameHost(String current, String target) {
    if (current == null) {
      return false;
    }
    String host = Uri.parse(current).getHost();
    return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
  }

  @Override
  public final void onLoadResource(WebView view, String url) {
    try {
      // A sub-resource load that contains the filter also counts as a click.
      if (this.urlFilter != null && url.contains(this.urlFilter) && this.owner.mate.tracker != null) {
        this.owner.mate.tracker.trackAction(this.adId, "click");
      }
    } catch (Exception e) {
    }
    super.onLoadResource(view, url);
  }
}
