/*
 * Background thread that looks up the country code and stores it under l_country with an expiry
 * one day (86,400,000 ms) later; AppSettings.getCountry starts it once the cached value has
 * expired.
 */
package zendenia.tubemate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import zendenia.util.AppUtils;

final class CountryUpdater extends Thread {
    private final Context appContext;

    CountryUpdater(Context context) {
        appContext = context;
    }

    @Override
    public final void run() {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs.edit().putString("l_country", AppUtils.getCountryCode(appContext)).putLong(
                "l_country_exp", (System.currentTimeMillis() + 24 * 60 * 60 * 1000)).commit();
    }
}
