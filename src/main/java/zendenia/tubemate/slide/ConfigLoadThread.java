/*
 * Refreshes remote settings and then applies them. When the stored expiry has passed, it requests
 * a config URL built from device and app details, writes the reply into preferences, and sets the
 * expiry one hour ahead. Whether or not it fetched, it then pushes the tracking flags, timeouts
 * and converter package into AppSettings, and may show an ad prompt, download an ad or open an ad
 * page. Any exception skips the remaining steps silently.
 */
package zendenia.tubemate.slide;

import android.content.SharedPreferences;
import android.os.Build;

import zendenia.download.Downloader;
import zendenia.tubemate.AppSettings;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.StringTokenizer;

final class ConfigLoadThread extends Thread {
  final TubeMate mate;

  ConfigLoadThread(TubeMate mate) {
    this.mate = mate;
  }

  @Override
  public final void run() {
    try {
      if (this.mate.prefs.getLong("l_cfg_exp", 0) < System.currentTimeMillis()) {
        Locale loc = this.mate.getResources().getConfiguration().locale;
        String country = AppSettings.getCountry(this.mate);
        if (this.mate.prefs != null) {
          // Host and path are read from preferences, so an earlier reply can change where later
          // requests go; the language falls back to "en".
          String url = String.format("%s%s?ver=%s&pkg=%s&m=%s&vc=%s&sdk=%s&l=%s&c=%s&km=%s&dv=%s&mn=%s", new Object[]{this.mate.prefs.getString("t.h", AppSettings.serverHost),this.mate.prefs.getString("t.c", "/c.jsp"),AppSettings.appVersionName,this.mate.getPackageName(),
                URLEncoder.encode(Build.MODEL),AppSettings.appVersionCode,Integer.valueOf(Build.VERSION.SDK_INT),loc == null || loc.getLanguage() == null ? "en" : loc.getLanguage(),country,AppSettings.marketName,this.mate.prefs.getString("d.v", "0"),this.mate.prefs.getString("mn", "")});
          SharedPreferences.Editor e = this.mate.prefs.edit();
          // The reply is split on "|" and newline into key=value pairs; e.g. "a=1|b=true" stores
          // the string "1" under a and the boolean true under b.
          StringTokenizer tk = new StringTokenizer(Downloader.create(2).fetch(url), "|\n");
          while (tk.hasMoreTokens()) {
            StringTokenizer t2 = new StringTokenizer(tk.nextToken(), "=");
            // A token with no "=" or no value throws, which skips commit, so nothing from this
            // reply is saved.
            String key = t2.nextToken();
            String value = t2.nextToken();
            // Any value that is a substring of "truefalse", such as "true", "false" or "e", is
            // stored as a boolean, and only "true" parses as true.
            if ("truefalse".contains(value)) {
              e.putBoolean(key, Boolean.parseBoolean(value));
            } else {
              // "^" in a value is turned back into "=", since "=" itself separates key from value.
              e.putString(key, value.replace('^', '='));
            }
          }
          // 3600000 ms is one hour until the next fetch.
          e.putLong("l_cfg_exp", System.currentTimeMillis() + 3600000);
          e.commit();
        } else {
          return;
        }
      }
      // Kept in its own try so that a bad timeout number does not stop the later steps. If the
      // first parse fails, though, the read timeout is not set.
      try {
        if (this.mate.tracker != null) {
          this.mate.tracker.setTrackFlags(this.mate.prefs.getString("tm.tr.l", "F"));
        }
        AppSettings.connectTimeoutMs = Integer.parseInt(this.mate.prefs.getString("tm.ad.de", "3000"));
        AppSettings.readTimeoutMs = Integer.parseInt(this.mate.prefs.getString("tm.ad.des", "1500"));
      } catch (Exception e2) {
      }
      AppSettings.converterPackage = this.mate.prefs.getString("tm.mc.p", AppSettings.converterPackage);
      // When "t.u" is set, the ad prompt is shown instead of tracking an open.
      if (this.mate.prefs.getBoolean("t.u", false)) {
        TubeMate.showAdPrompt(this.mate);
      } else if (this.mate.tracker != null) {
        this.mate.tracker.trackOpen();
      }
      // "x" marks an absent value for both "hamd" and "hapu".
      String hamd = this.mate.prefs.getString("hamd", "x");
      if (!"x".equals(hamd)) {
        this.mate.downloadAd(hamd);
      }
      String hapu = this.mate.prefs.getString("hapu", "x");
      if (!"x".equals(hapu)) {
        this.mate.showAdPage(hapu);
      }
    } catch (Exception e3) {
    }
  }
}
