/*
 * Reads the install-check list that AdWebViewClient writes. For each id:package:minute entry, it
 * reports an install if the package is present, keeps the entry if it is less than 60 minutes old,
 * and drops it otherwise. The kept entries are then written back.
 */
package zendenia.tubemate.slide;

import zendenia.util.AppUtils;

import java.util.StringTokenizer;

final class InstalledAdsCheckThread extends Thread {
  private final String entries;
  final TubeMate mate;

  InstalledAdsCheckThread(TubeMate mate, String entries) {
    this.mate = mate;
    this.entries = entries;
  }

  @Override
  public final void run() {
    if (!this.mate.destroyed) {
      // The tokenizer skips empty pieces, such as the one left by a trailing semicolon.
      StringTokenizer tk_installed = new StringTokenizer(this.entries, ";");
      String adData = "";
      try {
        while (tk_installed.hasMoreTokens()) {
          String s = tk_installed.nextToken();
          StringTokenizer tk = new StringTokenizer(s, ":");
          String adId = tk.nextToken();
          String pkg = tk.nextToken();
          if (AppUtils.isPackageInstalled(this.mate, pkg)) {
            if (this.mate.tracker != null) {
              this.mate.tracker.trackAction(adId, "install");
            }
          } else if (Long.parseLong(tk.nextToken()) + 60 > System.currentTimeMillis() / 60000) {
            adData = String.format("%s;%s", adData, s);
          }
        }
      } catch (Exception e) {
      }
      this.mate.prefs.edit().putString("l_check_ad_install", adData).commit();
    }
  }
}
