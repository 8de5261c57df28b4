/*
 * Holds app-wide settings as static fields, filled by init from package info, manifest meta-data,
 * the default shared preferences and the external storage layout. Other code reads these fields
 * directly, so init must run first; AnalyticsTracker, for one, formats packageName, marketName and
 * the version strings into its paths. isPathAllowed checks a save path against the storage roots
 * init found, getCountry caches a country code in preferences for a day, and getStoreUrl picks a
 * store link by marketName. The l_ffmpf counter read in init is counted down by ConverterLauncher
 * after each converter launch.
 */
package zendenia.tubemate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import zendenia.tubemate.downloads.RecentList;
import zendenia.tubemate.e.TranscriptFetcher;
import zendenia.tubemate.slide.R;
import zendenia.tubemate.slide.TubeMate;
import zendenia.util.AppUtils;
import zendenia.util.CompatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class AppSettings
{
	public static String appVersionName;
	public static String appVersionCode;
	public static String packageName;
	public static String marketName;
	public static int versionNumber;
	
	/**
	 * Default only; init replaces it with the tm.host preference when present.
	 */
	public static String serverHost = "http://m.video-portal.example";
	
	/**
	 * Computed once at class load from the primary external storage.
	 */
	public static final String appDataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.tubemate";
	public static final String imageDir = appDataDir + "/img";
	
	public static final int brandColor = Color.rgb(239, 239, 239);
	public static String converterPackage = "com.valrolin.mediaconverter";
	public static String converterUrl = "http://apps.opera.com/mp3_video_converter.html";
	
	/**
	 * Primary external storage path; isPathAllowed accepts any path starting with it.
	 */
	public static String storageRoot;
	/**
	 * Primary root first, then each non-null secondary app files directory; only set by init on
	 * API 19 and later, otherwise null.
	 */
	public static String[] storageDirs;
	public static boolean storageFlag;
	
	public static RecentList settingsHelper = new RecentList();
	public static boolean cpuCompatMode;
	public static boolean autoCheckEnabled = false;
	public static int retryCount = 2;
	
	public static final String[] supportedPackages =
	{
		"zendenia.tubemate.home",
		"zendenia.tubemate.a2",
		"zendenia.tubemate.slide",
		"zendenia.tubemate.amazon",
		"zendenia.tubemate2.home"
	};
	
	public static String[] alternatePackages =
	{
		"me.uetbx",
	};
	
	public static String[] alternateSuffixes =
	{
		".X1",
	};
	
	public static String textEncoding = "UTF-8";
	public static Locale localeDefault;
	public static Locale localeAlt;
	
	public static int maxDownloadThreads = 2;
	public static int connectTimeoutMs = 3000;
	public static int readTimeoutMs = 1500;
	
	/**
	 * Set true only by the init run that resets the l_ffmpf counter.
	 */
	public static boolean preferenceFixApplied = false;
	public static boolean playOnPage = true;
	// Passed to AdMediator.setHidden when the keyboard closes, so false brings the banner back.
	public static boolean showAds = false;
	
	/**
	 * True once init could create a file at the secondary volume root; isPathAllowed then probes
	 * target paths by writing instead of matching prefixes.
	 */
	public static boolean externalStorageWritable = false;
	public static boolean multipleStorage = false;
	
	public static NativeEngine nativeEngine = null;
	
	public static void init(Context ctx)
	{
		try
		{
			PackageManager packageManager = ctx.getPackageManager();
			appVersionName = packageManager.getPackageInfo(ctx.getPackageName(), 0).versionName;
			versionNumber = packageManager.getPackageInfo(ctx.getPackageName(), 0).versionCode;
			appVersionCode = String.valueOf(versionNumber);
			packageName = ctx.getPackageName();
			// A missing meta-data bundle throws here and lands in the fallback values below.
			marketName = (String) ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData.get("market");
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			
			serverHost = prefs.getString("tm.host", serverHost);
			autoCheckEnabled = prefs.getBoolean("tm.accd", true);
			
			// A non-numeric value throws into the catch, which then overwrites the version and
			// package fields already read with fallbacks.
			maxDownloadThreads = Integer.parseInt(prefs.getString(ctx.getString(R.string.pref_max_down), "2"));
			// The preference is stored as enabled, so skipAsr is its negation.
			TranscriptFetcher.skipAsr = !prefs.getBoolean("pref_down_cap_asr", false);
			
			// Until l_351_fix is set: once ConverterLauncher has counted l_ffmpf down to -3 or
			// below, the counter returns to 0 and the fix is marked done, so compat mode below is
			// enabled again one time.
			if (!prefs.getBoolean("l_351_fix", false))
			{
				int ffmpf = prefs.getInt("l_ffmpf", 0);
				if (ffmpf <= -3)
				{
					preferenceFixApplied = true;
					prefs.edit().putBoolean("l_351_fix", true).putInt("l_ffmpf", 0).commit();
				}
			}
			
			// charAt(9) is the character right after "armeabi-v", so "armeabi-v7a" counts and
			// "armeabi-v6l" does not.
			boolean armv7 = (Build.CPU_ABI.toLowerCase(Locale.ENGLISH).startsWith("armeabi-v") && Build.CPU_ABI.charAt(9) != '6');
			// Compat mode holds until converter launches take l_ffmpf from 0 to -3; at -2 it stays
			// on, at -3 it turns off.
			if (armv7 && prefs.getInt("l_ffmpf", 0) > -3)
			{
				cpuCompatMode = true;
			}
			else
			{
				cpuCompatMode = false;
			}
			
			playOnPage = prefs.getBoolean("pref_play_on_page", true);
			
		}
		catch (Exception ex)
		{
			appVersionName = "2.0.9";
			appVersionCode = "0";
			packageName = "zendenia.tubemate.home";
			marketName = "default";
		}
		
		storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				// Entry 0 is replaced by storageRoot and null entries after it are skipped.
				File[] dirs = CompatUtils.getExternalFilesDirs(ctx);
				if (dirs != null)
				{
					AppSettings.multipleStorage = (dirs.length > 1);
					ArrayList<String> list = new ArrayList<String>();
					list.add(storageRoot);
					for (int i = 1; i < dirs.length; i++)
						if (dirs[i] != null)
							list.add(dirs[i].getAbsolutePath());
					storageDirs = new String[list.size()];
					list.toArray(storageDirs);
					
					try
					{
						// Only probes when a secondary directory exists; the path climbs four
						// parents from it, e.g. from .../Android/data/<package>/files to the
						// volume root, and the file name carries the current time in seconds.
						if (storageDirs.length > 1)
						{
							// Probe the secondary storage root for write access with a temporary file
							String path = dirs[1].getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath() + "/t_" + (System.currentTimeMillis() / 1000);
							
							File tNew = new File(path);
							if (tNew.createNewFile())
							{
								// The probe file is removed at once; a failed create or an
								// exception leaves the flag false.
								AppSettings.externalStorageWritable = true;
								tNew.delete();
							}
						}
					}
					catch (Exception ex)
					{
					}
				}
			}
		}
	}
	
	/**
	 * Null gives false and any path under storageRoot gives true. Otherwise, with several storages
	 * and no root write access, only paths under a secondary app directory pass; with write
	 * access, a path passes if a file can be created in it. A single storage rejects every other
	 * path.
	 */
	public static boolean isPathAllowed(String path)
	{
		if (path == null)
			return false;
		
		boolean mounted = true;
		if (!path.startsWith(storageRoot))
		{
			if (storageDirs != null && storageDirs.length > 1)
			{
				if (!AppSettings.externalStorageWritable)
				{
					for (int i = 1; i < storageDirs.length; i++)
					{
						if (path.startsWith(storageDirs[i]))
							return true;
					}
					
					mounted = false;
				}
				else
				{
					try
					{
						// Probe name t_<seconds> inside the path, so the path must be an existing
						// writable directory.
						File tTarget = new File(path + "/t_" + (System.currentTimeMillis() / 1000));
						if (tTarget.createNewFile())
						{
							tTarget.delete();
							return true;
						}
						
						mounted = false;
					}
					catch (Exception ex)
					{
						mounted = false;
					}
				}
			}
			else
			{
				mounted = false;
			}
		}
		
		return mounted;
	}
	
	public static String getCountry(Context ctx)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		String country = null;
		try
		{
			country = prefs.getString("l_country", null);
		}
		catch (Exception ex)
		{
		}
		
		// The first lookup runs synchronously and stores the code with an expiry 86,400,000 ms (24
		// hours) ahead.
		if (country == null)
		{
			country = AppUtils.getCountryCode(ctx);
			try
			{
				prefs.edit().putString("l_country", country).putLong("l_country_exp", (System.currentTimeMillis() + 24 * 60 * 60 * 1000)).commit();
			}
			catch (Exception ex)
			{
			}
		}
		
		long exp;
		
		exp = prefs.getLong("l_country_exp", 0);
		// Once expired, the stale cached code is still returned while CountryUpdater refreshes it
		// on a background thread.
		if (exp < System.currentTimeMillis())
			new CountryUpdater(ctx).start();
		
		return country;
	}
	
	/**
	 * Tag 1 links to converterPackage, tags 0 and 2 to fixed store entries, each chosen by
	 * marketName; any other tag returns null.
	 */
	public static String getStoreUrl(Context ctx, int tag)
	{
		String url = null;
		
		switch (tag)
		{
			case 0:
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
					
					// The "sk" branch also needs the tm.soulsk preference, default true; when it
					// is false the generic market link is used.
					if ("amazon".equals(marketName))
						url = String.format("http://www.amazon.com/gp/mas/dl/android?p=%s", "com.clov4r.android.nil");
					else if ("sk".equals(marketName) && prefs.getBoolean("tm.soulsk", true))
						url = String.format("tstore://PRODUCT_VIEW/%s/0", "0000304279");
					else
						url = String.format("market://details?id=%s", "com.soludens.movieview");
				}
				break;
			
			case 1:
				if ("amazon".equals(marketName))
					url = String.format("http://www.amazon.com/gp/mas/dl/android?p=%s", AppSettings.converterPackage);
				else if ("sk".equals(marketName))
					url = String.format("tstore://PRODUCT_VIEW/%s/0", "0000650126");
				else
					url = String.format("market://details?id=%s", AppSettings.converterPackage);
				break;
			
			case 2:
				// On this market no link is built: the TubeMate activity is opened with a
				// not-supported message and null is returned, so callers must handle null.
				if ("amazon".equals(marketName))
				{
					Intent goIntent = new Intent("tm.T");
					goIntent.setClass(ctx, TubeMate.class);
					goIntent.putExtra("msg", ctx.getString(R.string.dnlist_amazon_convert_not_supported));
					ctx.startActivity(goIntent);
				}
				else if ("sk".equals(marketName))
					url = String.format("tstore://PRODUCT_VIEW/%s/0", "0000164495");
				else
					url = String.format("market://details?id=%s", "com.AndroidA.MediaConverter");
				break;
		}
		
		return url;
	}
}
