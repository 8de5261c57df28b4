/*
 * Application class that sets up the UI language, crash reporting, settings and analytics at
 * start-up, records ad network activity, and handles uncaught exceptions. onCreate makes this
 * class the default uncaught exception handler after ACRA.init, and keeps whichever handler was
 * default at that moment in previousHandler. The ad callbacks keep a short text trail and the last
 * active network in shared fields. uncaughtException reads these to pick out crashes from ad SDK
 * code, stores a timed block for that network in preferences, and wraps the throwable in
 * WrappedException before passing it on. Without a previous handler, the process exits with status
 * 2.
 */
package zendenia.tubemate.slide;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;

import zendenia.ads.AdMediationListener;
import zendenia.ads.AdNetwork;
import zendenia.tubemate.AnalyticsTracker;
import zendenia.tubemate.AppSettings;
import zendenia.util.AppUtils;

import java.util.Locale;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.sender.HttpSender;

/**
 * ACRA report settings: preference keys matching the listed patterns are left out of reports, and
 * the logcat filter keeps the last 100 lines of the chosen tags. In DIALOG mode the user is asked
 * before a report is sent.
 */
@org.acra.annotation.ReportsCrashes(
        resToastText = R.string.crash_toast_text,
        excludeMatchingSharedPreferencesKeys = { "d", "v", "acra" },
        httpMethod = HttpSender.Method.PUT,
        reportType = HttpSender.Type.JSON,
        formKey = "",
        formUri = "http://crash-reports.example:5084/acra-reports/_design/acra-storage/_update/report",
        formUriBasicAuthLogin = "REPORT_LOGIN",
        formUriBasicAuthPassword = "REPORT_PASSWORD",
        logcatArguments = { "-t", "100", "-v", "time", "ActivityManager:I", "TubeMate:V", "CoreLib:V", "*:S" },
        mode = ReportingInteractionMode.DIALOG,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        resDialogText = R.string.crash_dialog_text,
        resDialogTitle = R.string.crash_dialog_title
)
@SuppressLint("DefaultLocale")
public class App extends Application implements AdMediationListener, Thread.UncaughtExceptionHandler
{
    // region Fields

    private Thread.UncaughtExceptionHandler previousHandler;
    // onAdEvent appends to it from ad callbacks, and withBlockedAdException reads it when an ad
    // crash is wrapped. StringBuffer's methods are synchronized, so a single append from one
    // thread is not interleaved with another.
    StringBuffer trail = new StringBuffer();
    // Holds the last network reported by event 0 or 1, or the one identified from a crash stack.
    // withBlockedAdException records it in the block list.
    private AdNetwork adNetwork;

    // endregion

    // #############################################################################################
    // #
    // # Overridden methods
    // #
    // #############################################################################################

    // region Overridden methods

    @Override
    public void onCreate()
    {
        AppUtils.logTag = "TubeMate";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        try
        {
            TubeMatePref.setResources(getBaseContext().getResources());

            Configuration conf = getBaseContext().getResources().getConfiguration();
            String lang = pref.getString("pref_ui_lang", null);
            String pl = conf.locale.getLanguage();

            // With no saved choice, device languages "nb" or "nn" map to "no" and "he" maps to
            // "iw". Any other language leaves lang null, and the device locale stays.
            if (lang == null)
            {
                // Handle old language code
                if (pl.equals("nb") || pl.equals("nn"))
                    lang = "no";
                else if (pl.equals("he"))
                    lang = "iw";
            }

            // Set UI language
            if (lang != null && !pl.equals(lang))
                TubeMatePref.setLocale(lang);

            try
            {
                // Enable/disable crash reports
                if (pref.getBoolean("en.cr", true))
                {
                    try
                    {
                        ACRA.init(this);
                        AnalyticsTracker.analyticsDebug = true;
                    }
                    catch (ClassCastException e)
                    {
                        // Stored version code may be a string; store it as an int and retry
                        try
                        {
                            Object value;
                            // A non-numeric string makes Integer.valueOf throw. That is logged,
                            // and ACRA stays uninitialised for this run.
                            if ((value = pref.getAll().get("acra.lastVersionNr")) != null)
                                if (value instanceof String)
                                    pref.edit().remove("acra.lastVersionNr").putInt("acra.lastVersionNr", Integer.valueOf((String)value)).commit();

                            ACRA.init(this);
                            AnalyticsTracker.analyticsDebug = true;
                        }
                        catch (Exception e2)
                        {
                            AppUtils.logError(e2);
                        }
                    }

                    // When en.cr.u is present, it replaces the report address given in the
                    // annotation.
                    String ru = pref.getString("en.cr.u", null);

                    if (ru != null)
                        ACRA.getConfig().setFormUri(ru);

                    // Read after ACRA.init and before this class installs itself below, so it
                    // holds whichever handler was default at that point. When crash reporting is
                    // off, this line is skipped, previousHandler stays null, and uncaughtException
                    // ends the process itself.
                    previousHandler = Thread.getDefaultUncaughtExceptionHandler();
                }
            }
            catch (Exception e)
            {
                AppUtils.logError(e);
            }
        }
        catch (Exception e)
        {
        }

        // Failures in locale or crash-report setup are dropped above, so settings, the exception
        // handler and analytics are still set up here.
        AppSettings.init(this);

        // Initialise exception handler
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Enable Analytics
        AnalyticsTracker.init(pref.getString("tm.gaid", "UA-XXXXXXXX-X"), this);

        super.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);

        // UI language
        if (AppSettings.localeDefault != null)
        {
            config.locale = AppSettings.localeDefault;
            Locale.setDefault(AppSettings.localeDefault);
            getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        }
    }

    // endregion

    // #############################################################################################

    // region AdMediationListener

    @Override
    public final void onAdEvent(int event, AdNetwork network)
    {
        // Events 0, 1 and 2 are recorded in the trail as C, R and S
        switch (event)
        {
            case 0:
                trail.append('C');
                adNetwork = network;
                break;

            case 1:
                trail.append('R');
                adNetwork = network;
                break;

            case 2:
                trail.append('S');
                break;
        }

        try
        {
            // The trail is emptied once it exceeds 256 characters, which keeps the crash message
            // built in withBlockedAdException short.
            if (trail.length() > 256)
                trail.delete(0, trail.length());

            // Appends the first three characters of the network's name and a colon, so event 0 for
            // a network named "abcdef" adds "Cabc:". A name shorter than three characters throws,
            // which is caught, leaving only the letter. Events other than 0, 1 and 2 add only this
            // suffix.
            trail.append(network.toString().substring(0, 3));
            trail.append(':');
        }
        catch (Exception e) { }
    }

    @Override
    public final void onAdError(AdNetwork network, Throwable error)
    {
        try
        {
            // The flag 32 event carries the network name, the exception text and its top two stack
            // frames.
            AnalyticsTracker.getInstance().trackFlagEvent((byte) 32,
                String.format("fail_create/%s/%s",
                    network.name(),
                    describeException(error, 2)));
        }
        catch (Exception e) { }
    }

    @Override
    public final void onNetworksSelected(AdNetwork[] networks)
    {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();

        // Sent only when bit 0x20 of the tracker's flags is set; nothing is sent when there is no
        // tracker. The message lists the networks in selection order, each followed by a dot, as
        // in "order/<country>/a.b.".
        if (tracker != null && (tracker.trackFlags & 0x20) != 0)
            try
            {
                String mesg = String.format("order/%s/", AppSettings.getCountry(this));

                for (AdNetwork network : networks)
                    mesg += network.name() + '.';

                tracker.trackFlagEvent((byte) 32, mesg);
            }
            catch (Exception e) { }
    }

    @Override
    public final void logEvent(String category, String action)
    {
        // Forwarded only while AppSettings.autoCheckEnabled is set.
        if (AppSettings.autoCheckEnabled)
            AnalyticsTracker.logError(category, action);
    }

    // endregion

    // #############################################################################################

    // region UncaughtExceptionHandler

    @Override
    public void uncaughtException(Thread thread, Throwable e)
    {
        // Becomes true once a frame matches an ad SDK package, and then the runtime-exception
        // checks below are skipped.
        boolean adSource = false;

        try
        {
            // Detect ad network in the stack trace
            StackTraceElement[] stacks = e.getStackTrace();

            // Only the top 20 frames are scanned. Frames whose class name contains ".analytics"
            // are ignored, even if they also match an ad package test.
            for (int i = 0; i < stacks.length && i < 20; i++)
            {
                String className = stacks[i].getClassName();

                if (className.contains(".analytics"))
                    continue;

                // The first frame that passes one of these package tests decides the network, and
                // the scan stops at that frame.
                if (className.contains("inmobi"))
                {
                    adNetwork = AdNetwork.inmobi;
                    adSource = true;
                }
                else if (className.startsWith("com.adsdk"))
                {
                    adNetwork = AdNetwork.mobfox;
                    adSource = true;
                }
                else if (className.contains("google.ads."))
                {
                    adNetwork = AdNetwork.admob;
                    adSource = true;
                }
                else if (className.startsWith("com.rentanix"))
                {
                    adNetwork = AdNetwork.adlib;
                    adSource = true;
                }
                else if (className.startsWith("com.millennialmedia"))
                {
                    adNetwork = AdNetwork.mmedia;
                    adSource = true;
                }
                else if (className.startsWith("com.tapit"))
                {
                    adNetwork = AdNetwork.tapit;
                    adSource = true;
                }
                else if (className.startsWith("com.smaato"))
                {
                    adNetwork = AdNetwork.smaato;
                    adSource = true;
                }
                else if (className.startsWith("com.talravik"))
                {
                    adNetwork = AdNetwork.lsm;
                    adSource = true;
                }

                if (adSource)
                {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    // If t.xbat holds something that is not a number, parseInt throws. The outer
                    // catch then leaves e unwrapped while adSource stays true, so the runtime
                    // checks are skipped but the generic X report below is still sent.
                    e = withBlockedAdException(e, Integer.parseInt(pref.getString("t.xbat", "1800000"))); // 1800000 = 30 min
                    break;
                }
            }
        }
        catch (Exception e2) { }

        if (!adSource && e instanceof RuntimeException)
        {
            String message = e.getMessage();

            if (e instanceof NullPointerException)
            {
                try
                {
                    // Only the top frame's method name is compared. An empty stack throws inside
                    // this try and leaves e as it is.
                    String caller = e.getStackTrace()[0].getMethodName();

                    if ("onSizeChanged".equals(caller))
                    {
                        adNetwork = AdNetwork.mopub;
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                        e = withBlockedAdException(e, Integer.parseInt(pref.getString("t.xbat", "1800000"))); // 1800000 = 30 min
                    }
                    else if ("sendViewSizeZoom".equals(caller))
                    {
                        adNetwork = AdNetwork.mopub;
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                        e = withBlockedAdException(e, Integer.parseInt(pref.getString("t.xbat", "1800000"))); // 1800000 = 30 min
                    }
                }
                catch (Exception e2) { }
            }
            else if (message != null && message.contains("Null or empty value for header \"Host\""))
            {
                // Error message: Null or empty value for header "Host"

                e = wrapMobileYouTubeError(e);
            }
        }

        // Wrapped throwables skip this report because the wrapping methods have already sent their
        // own M or Y event.
        if (!(e instanceof WrappedException))
            try
            {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                // The message is "X/", then the exception text with its top frame, then the API
                // level, for example ending in "/19" on API 19.
                tracker.trackFlagEvent((byte) 8, String.format("X/%s/%d",
                    describeException(e, 1), Build.VERSION.SDK_INT));
            }
            catch (Exception e2) { }

        // previousHandler receives the throwable after any wrapping, so it gets the
        // WrappedException with the original as its cause.
        if (previousHandler != null)
        {
            if (AppSettings.autoCheckEnabled)
                AnalyticsTracker.logError("onException", null);

            // Pass on to the previous exception handler

            previousHandler.uncaughtException(thread, e);
        }
        else
        {
            // Kill application

            System.exit(2);
        }
    }

    // Builds the exception's toString and a "/", followed by up to stackCount frames joined with
    // no separator, each as class.method(file:line). stackCount is clamped to the stack length, so
    // asking for 2 frames of a 1-frame trace gives one.
    private static String describeException(Throwable e, int stackCount)
    {
        StackTraceElement[] stacks = e.getStackTrace();
        String description = e.toString() + '/';

        if (stacks != null)
        {
            if (stackCount > stacks.length)
                stackCount = stacks.length;

            for (int i = 0; i < stackCount; i++)
                description += String.format("%s.%s(%s:%d)",
                    stacks[i].getClassName(),
                    stacks[i].getMethodName(),
                    stacks[i].getFileName(),
                    stacks[i].getLineNumber());
        }

        return description;
    }

    // endregion

    // #############################################################################################

    // region Private

    private Throwable wrapMobileYouTubeError(Throwable e)
    {
        // Used for the runtime error about a null or empty Host header. It removes l_last_url,
        // sets l_e_my_ts to six hours from now, sends a Y event and wraps e. The wrapper is
        // returned even when the preference or tracker calls fail.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        try
        {
            pref.edit()
                .remove("l_last_url")
                .putLong("l_e_my_ts", System.currentTimeMillis() + 21600000L) // 6 hours
                .commit();

            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            tracker.trackFlagEvent((byte) 8, "Y/mobileVideoTagError");
        }
        catch (Exception e2) { }

        return new WrappedException("Mobile YouTube causes crash", e);
    }

    private Throwable withBlockedAdException(Throwable e, long millisec)
    {
        // Prepends adNetwork to the semicolon list in l_bl_ad, so "x;" becomes "<network>;x;" and
        // an empty list becomes "<network>;". It also sets l_bl_adt to now plus millisec. When
        // adNetwork is null, preferences are left unchanged and no event is sent.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        if (adNetwork != null)
            try
            {
                String blocked = pref.getString("l_bl_ad", "");

                pref.edit()
                    .putString("l_bl_ad", String.format("%s;%s", adNetwork, blocked))
                    .putLong("l_bl_adt", System.currentTimeMillis() + millisec)
                    .commit();

                AnalyticsTracker.getInstance().trackFlagEvent((byte) 8,
                    String.format("M/%s/%s", adNetwork, e.toString()));
            }
            catch (Exception e2) { }

        // l_bl_ad is read again after the commit, so the message shows the updated list next to
        // the ad trail. For a network named "abcdef" after events 0 and 1, this gives "Cabc:Rabc:,
        // blocked=abcdef;".
        return new WrappedException(String.format("%s, blocked=%s", trail.toString(), pref.getString("l_bl_ad", "")), e);
    }

    // endregion

}
