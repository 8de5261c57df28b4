/*
 * Sends usage analytics through the Google Analytics tracker library as page views with custom
 * variables, each followed by an immediate dispatch. init builds one shared instance on its first
 * call, reading a sample rate and a letter string of enabled categories from the default shared
 * preferences; getInstance returns that instance, or null before init has run. The letter string
 * becomes the trackFlags bit mask, which gates download, action, exception and flag events, while
 * open, install, ad and fake-view calls always send. Every tracking call swallows its exceptions,
 * so a tracker left null by a failed start turns them into silent no-ops.
 */
package zendenia.tubemate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import zendenia.util.AppUtils;

import java.text.SimpleDateFormat;

import org.acra.ACRA;

@SuppressLint("DefaultLocale")
public final class AnalyticsTracker
{
	/**
	 * The single instance; init only creates it while null, so the preference values and arguments
	 * of later init calls are ignored.
	 */
	private static AnalyticsTracker instance = null;
	
	/**
	 * Package name and market name as "pkg[market]", appended to the open, install and fake-view
	 * page paths.
	 */
	private String sessionTag;
	private GoogleAnalyticsTracker tracker;
	/**
	 * Bit mask built by setTrackFlags; each gated method tests its own bit before sending
	 * anything.
	 */
	public byte trackFlags;
	
	public static SimpleDateFormat timeFormat;
	public static boolean analyticsDebug;
	
	public static AnalyticsTracker init(String trackingId, Context ctx)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The default "C" enables every category when the preference is absent.
		String flag = prefs.getString("tm.tr.l", "C");
		
		int sampleRate = 100;
		try
		{
			// A missing or non-numeric value leaves the rate at 100.
			sampleRate = Integer.parseInt(prefs.getString("tm.tr.sr", "100"));
		}
		catch (Exception ex)
		{
		}
		
		if (instance == null)
		{
			instance = new AnalyticsTracker(trackingId, ctx, flag, sampleRate);
		}
		
		return instance;
	}
	
	public static AnalyticsTracker getInstance()
	{
		return instance;
	}
	
	static
	{
		timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
		// With debug off, logError records nothing.
		analyticsDebug = false;
	}
	
	private AnalyticsTracker(String trackingId, Context ctx, String flag, int sampleRate)
	{
		// Any Throwable, even an Error, is caught so construction never fails; tracker is then
		// null and later calls fail quietly inside their own catch blocks.
		try
		{
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.setSampleRate(sampleRate);
			tracker.startNewSession(trackingId, ctx);
			
			setTrackFlags(flag);
			
			sessionTag = String.format("%s[%s]", AppSettings.packageName, AppSettings.marketName);
		}
		catch (Throwable ex)
		{
			logError("GAF", ex.toString());
			tracker = null;
		}
	}
	
	public final void setTrackFlags(String flag)
	{
		// Letters map to bits: A 0x01, D 0x02, F 0x08, E 0x10, M 0x20, S 0x40; other letters are
		// ignored and an empty string leaves 0. C assigns -1 (every bit set) instead of OR-ing, so
		// "AC" and "CA" both enable everything, while "AD" gives 0x03.
		trackFlags = 0;
		
		for (int i = 0; i < flag.length(); i++)
		{
			switch (flag.charAt(i))
			{
				case 'C':
					trackFlags = -1;
					break;
				
				case 'A':
					trackFlags |= 0x01;
					break;
				
				case 'D':
					trackFlags |= 0x02;
					break;
				
				case 'F':
					trackFlags |= 0x08;
					break;
				
				case 'E':
					trackFlags |= 0x10;
					break;
				
				case 'M':
					trackFlags |= 0x20;
					break;
				
				case 'S':
					trackFlags |= 0x40;
					break;
			}
		}
	}
	
	public static void logError(String tag, String message)
	{
		try
		{
			if (analyticsDebug)
			{
				// A null message is replaced by the current time, e.g. "14:03:07.512", so the
				// entry still records when it happened.
				if (message == null)
					message = timeFormat.format(Long.valueOf(System.currentTimeMillis()));
				
				ACRA.getErrorReporter().putCustomData(tag, message);
			}
		}
		catch (Exception ex)
		{
			AppUtils.logError(ex);
		}
	}
	
	private static String getDeviceInfo()
	{
		String cpu = null;
		try
		{
			cpu = AppUtils.getCpuFeatures();
			// Collapses a common feature run into "base.", e.g. "swp half thumb fastmult vfp edsp
			// neon vfpv3" becomes "base.vfpv3"; each word must keep its trailing space to match.
			cpu = cpu.replace("swp half thumb fastmult vfp edsp neon ", "base.");
			
			// Lists still longer than 40 characters drop further single features to keep the value
			// short.
			if (cpu.length() > 40)
			{
				cpu = cpu.replace("swp ", "").replace("half ", "").replace("thumb ", "");
				cpu = cpu.replace("fastmult ", "").replace("edsp ", "").replace("tls ", "").replace("idiva", "");
			}
		}
		catch (Exception ex)
		{
			cpu = null;
		}
		
		// Spaces become dots so the value reads as one token, e.g. "MODEL_base.vfpv3"; if reading
		// the features failed, only the model name is used.
		String device = (cpu != null) ? String.format("%s_%s", Build.MODEL, cpu.replace(' ', '.')) : Build.MODEL;
		return device;
	}
	
	public final void trackOpen()
	{
		try
		{
			String abi = Build.CPU_ABI;
			String device = getDeviceInfo().replace(" ", "");
			
			tracker.setCustomVar(1, String.format("OPEN_%s", Build.VERSION.RELEASE), AppSettings.appVersionName);
			tracker.setCustomVar(2, String.format("C_%s", abi), device);
			tracker.trackPageView(String.format("/open/%s/%s/%s", AppSettings.appVersionName, AppSettings.appVersionCode, sessionTag));
			
			tracker.dispatch();
		}
		catch (Exception ex)
		{
		}
	}
	
	public final void trackInstall()
	{
		try
		{
			tracker.setCustomVar(1, String.format("INSTALL_%s", Build.VERSION.RELEASE), AppSettings.appVersionName);
			tracker.setCustomVar(2, String.format("CPU_%s", Build.CPU_ABI), getDeviceInfo());
			tracker.trackPageView(String.format("/install/%s/%s/%s", AppSettings.appVersionName, AppSettings.appVersionCode, sessionTag));
			
			tracker.dispatch();
		}
		catch (Exception ex)
		{
		}
	}
	
	public final void trackDownload(String name, boolean success)
	{
		// Bit 0x02, set by letter D.
		if ((trackFlags & 2) != 0)
		{
			char resultFlag = (success) ? 'S' : 'F';
			try
			{
				tracker.setCustomVar(2, String.format("DOWN_%c", resultFlag), name);
				tracker.trackPageView(String.format("/down/%s/%s/%c", AppSettings.appVersionName, AppSettings.appVersionCode, resultFlag));
				
				tracker.dispatch();
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	public final void trackAd(String name, String sdk)
    {
	    try
        {
	    	tracker.setCustomVar(1, String.format("AD%s.Android.Ver", name), Build.VERSION.RELEASE); 
	    	tracker.setCustomVar(2, String.format("AD%s.Model", name), Build.MODEL);
	    	tracker.setCustomVar(3, String.format("AD%s.TubeMate.Ver", name), AppSettings.appVersionName);
	    	tracker.trackPageView(String.format("/ad/%s/%s/2", name, sdk));
	    	
	    	tracker.dispatch(); 
        }
        catch (Exception ex)
        {
        }
    }
	
	public final void trackAction(String category, String action)
	{
		// Bit 0x01, set by letter A.
		if ((trackFlags & 1) != 0)
		{
			try
			{
				tracker.trackPageView(String.format("/%s/A_%s/%s", AppSettings.appVersionCode, category, action));
				tracker.dispatch();
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	public final void trackException(String activity, String exception, String message)
	{
		trackExceptionEvent(activity, exception, message, false);
	}
	
	public final void trackExceptionEvent(String activity, String exception, String message, boolean warned)
	{
		byte trackFlag = trackFlags;
		
		try
		{
			if ((trackFlag & 0x10) != 0)
			{
				// Shortens the class name, e.g. "java.lang.NullPointerException" becomes
				// ".lang.NullPointerEx", then caps it at 42 characters.
				String exType = exception.replace(" ", "_").replace("java.", ".").replace("Exception", "Ex");
				if (exType.length() > 42)
					exType = exType.substring(0, 42);
				
				// E.g. "/123/E_EMain/.lang.NullPointerEx/19/msg"; the letter after E_ is W when
				// warned, and a null message leaves the last segment empty.
				String tag = String.format("/%s/E_%c%s/%s/%d/%s", AppSettings.appVersionCode, (warned ? 'W' : 'E'), activity, exType, Build.VERSION.SDK_INT, (message == null) ? "" : message);
				
				tracker.setCustomVar(1, String.format("%c%s", warned ? 'W' : 'E', AppSettings.appVersionCode), exType);
				
				tracker.trackPageView(tag);
				tracker.dispatch();
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	public final void trackFlagEvent(byte flag, String tag)
	{
		// Passes when any bit of flag is set in trackFlags, so a value with several bits is
		// accepted.
		if ((trackFlags & flag) != 0)
		{
			// Only 0x40, 0x20 and 0x08 get their own letter; any other flag is labelled I.
			char eventFlag = 'I';
			if (flag == 0x40)
				eventFlag = 'S';
			else if (flag == 0x20)
				eventFlag = 'M';
			else if (flag == 0x08)
				eventFlag = 'F';
			
			try
			{
				tracker.trackPageView(String.format("/%s/%c_%s", AppSettings.appVersionCode, eventFlag, tag));
				tracker.dispatch();
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	public final void stopSession()
	{
		try
		{
			tracker.stopSession();
		}
		catch (Exception ex)
		{
		}
	}
	
	public final void trackFakeView()
	{
		try
		{
			tracker.trackPageView(String.format("/fake/%s/%s/%s", sessionTag, AppSettings.appVersionName, AppSettings.appVersionCode));
			tracker.dispatch();
		}
		catch (Exception ex)
		{
		}
	}
}
