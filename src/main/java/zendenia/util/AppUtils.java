/*
 * Static helpers for an Android app: tearing down view trees, querying the package manager,
 * checking connectivity, taking apart URL strings, logging with the caller's name, and working out
 * a country code and a device identifier. The methods share two pieces of state. logTag is the log
 * tag, and it is also the marker text that getNotificationTextColor writes into a notification and
 * then searches for. countryCode caches the first country code that getCountryCode resolves.
 * getCountryCode calls getLastKnownLocation, and the two logging methods depend on
 * getCallerMethodName being called directly from them.
 */
package zendenia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import zendenia.file.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public final class AppUtils {
	/**
	 * Used as the tag for every Log call here and as the notification title that
	 * findDefaultTextColor matches. Changing it between those two uses would break the match.
	 */
	public static String logTag = "Zendenia";
	public static boolean debugEnabled = false;

	/**
	 * Walks the tree depth-first and passes every view, parents included, to
	 * CompatUtils.setBackgroundCompat. ImageViews have their drawable dropped after their children
	 * are handled. A null view does nothing.
	 */
	public static void recycleViews(View v) {
		if (v != null) {
			CompatUtils.setBackgroundCompat(v);
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				// The child count is read once. The recursive calls only empty the children's own
				// groups, not vg, so the indices into vg stay valid until removeAllViews runs
				// after the loop.
				for (int i = 0, n = vg.getChildCount(); i < n; i++) {
					recycleViews(vg.getChildAt(i));
				}
				if (!(v instanceof AdapterView<?>)) {
					// Not every ViewGroup supports removing its children.
					try {
						vg.removeAllViews();
					} catch (Exception ign) {
					}
				}
			}
			if (v instanceof ImageView) {
				((ImageView) v).setImageDrawable(null);
			}
		}
	}

	/**
	 * Builds an explicit intent for the named component and returns true when the query with
	 * MATCH_DEFAULT_ONLY resolves at least one activity.
	 */
	public static boolean isActivityAvailable(Context context, String packageName, String activity) {
		Intent intent = new Intent();
		intent.setClassName(packageName, activity);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> info = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return info.size() > 0;
	}

	/**
	 * A thrown NameNotFoundException is the only sign that the package is missing. Any other
	 * outcome counts as installed.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean installed = false;
		PackageManager pm = context.getPackageManager();
		try {
			pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}

	/**
	 * Returns an empty string when the package is not found; otherwise it returns the package
	 * manager's label for it.
	 */
	public static String getAppLabel(Context context, String packageName) {
		String label = "";
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = null;
		try {
			info = pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException ex) {
		}
		if (info != null) {
			label = (String) pm.getApplicationLabel(info);
		}
		return label;
	}

	/**
	 * Returns 0 when the package is not found, so 0 cannot be told apart from a real version code
	 * of 0.
	 */
	public static int getVersionCode(Context context, String packageName) {
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
	}

	/**
	 * Returns true on the first network entry that reports connected. A null array or an empty one
	 * gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean hasConnected = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = connectivity.getAllNetworkInfo();
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].isConnected()) {
					hasConnected = true;
					break;
				}
			}
		}
		return hasConnected;
	}

	/**
	 * Tries three reflective routes in turn; each later route runs only if the earlier one threw.
	 * If all three fail, the result is null. The argument is cast to FrameLayout, and its focused
	 * child must be the video surface.
	 */
	public static Uri getVideoUri(View frameLayout) {
		Uri uri = null;
		try {
			Class<?> klass = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
			Field field = klass.getDeclaredField("this$0");
			field.setAccessible(true);
			Object o = field.get(((FrameLayout) frameLayout).getFocusedChild());
			// Reads mUri from the superclass of the outer instance's type, not from the outer type
			// itself.
			field = field.getType().getSuperclass().getDeclaredField("mUri");
			field.setAccessible(true);
			uri = (Uri) field.get(o);
		} catch (Exception ex) {
			try {
				// Fall back to walking the fullscreen proxy's hidden fields
				Object vv = CompatUtils.getDeclaredField(((FrameLayout) frameLayout).getFocusedChild(), "this$0");
				vv = CompatUtils.getDeclaredField(vv, "mFullscreenProxy");
				vv = CompatUtils.getDeclaredField(vv, "mVideoPlayer");
				vv = CompatUtils.getDeclaredField(vv, "mHTML5VideoView");
				uri = (Uri) CompatUtils.getDeclaredField(vv, "mUri");
			} catch (Exception ex2) {
				try {
					// Last resort: the focused child is a plain VideoView
					VideoView video = (VideoView) ((FrameLayout) frameLayout).getFocusedChild();
					Field field = VideoView.class.getDeclaredField("mUri");
					field.setAccessible(true);
					uri = (Uri) field.get(video);
				} catch (Exception ex3) {
				}
			}
		}
		return uri;
	}

	public static String stripProtocol(String url) {
		if (url == null) {
			return null;
		}
		int protcol = url.indexOf("://");
		if (protcol != -1) {
			url = url.substring(protcol + 3);
		}
		return url;
	}

	public static String getQueryParam(String url, String key) {
		String result = null;
		if (key != null && url != null) {
			StringTokenizer tokens = new StringTokenizer(url, "?&");
			try {
				while (tokens.hasMoreTokens()) {
					String token = tokens.nextToken();
					int eqIndex = token.indexOf('=');
					if (eqIndex != -1 && key.equals(token.substring(0, eqIndex))) {
						result = token.substring(eqIndex + 1);
						break;
					}
				}
			} catch (Exception ign) {
			}
		}
		return result;
	}

	/**
	 * Keeps what follows the last '/', query included. For example, "h/a/b.mp4?x=1" gives
	 * "b.mp4?x=1".
	 */
	public static String getFileName(String url) {
		if (url == null) {
			return null;
		}
		int slash = url.lastIndexOf('/');
		if (slash != -1) {
			url = url.substring(slash + 1);
		}
		return url;
	}

	@SuppressLint("InlinedApi")
	public static void showFullWidth(Dialog dialog) {
		// The current attributes are copied before show() and applied after it, so the
		// MATCH_PARENT size is the last one set on the window.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	private static String getCallerMethodName() {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// Depth 4 assumes this runs directly inside logDebug or logError, past the frames of
		// getStackTrace and this method; an extra wrapper names the wrong caller.
		// A short stack (a JVM host has no VM frame on top) takes its last frame instead.
		int depth = Math.min(4, stackTrace.length - 1);
		String fullClassName = stackTrace[depth].getClassName();
		// Drops the package. For example, "a.b.Outer$Inner" becomes "Outer$Inner".
		String className = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
		return new StringBuilder(className).append('.').append(stackTrace[depth].getMethodName()).append("()").toString();
	}

	public static void logDebug(String msg) {
		// The caller name and the message are joined with no separator. For example, calling
		// logDebug("start") from Main.onCreate logs "Main.onCreate()start".
		Log.d(logTag, new StringBuilder(getCallerMethodName()).append(msg).toString());
	}

	public static void logError(Throwable e) {
		// The caller name becomes the message, and Log.e appends the throwable's stack trace.
		Log.e(logTag, getCallerMethodName(), e);
	}

	public static void disableScrollbarFading(ListView listView) {
		try {
			// Looked up by name at runtime, so on a runtime without the method the call quietly
			// does nothing.
			Method method = listView.getClass().getMethod("setScrollbarFadingEnabled", new Class[] { boolean.class });
			method.invoke(listView, new Object[] { Boolean.FALSE });
		} catch (Exception ign) {
		}
	}

	public static float getScreenDensity(Activity act) {
		DisplayMetrics d = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(d);
		// This is the display's scale factor relative to 160 dpi.
		return d.density;
	}

	/**
	 * localeCode must not be null. For example, "pt_BR" gives language "pt" and country "BR". "en"
	 * gives "en" with defLocale's country. Any shorter code returns defLocale. For codes longer
	 * than 2, the character at index 2 is skipped as a separator, and everything after it becomes
	 * the country.
	 */
	public static Locale parseLocale(String localeCode, Locale defLocale) {
		if (localeCode.length() > 2) {
			String cc2 = localeCode.substring(3).toUpperCase(Locale.ENGLISH);
			String lang2 = localeCode.substring(0, 2).toLowerCase(Locale.ENGLISH);
			return new Locale(lang2, cc2);
		} else if (localeCode.length() == 2) {
			return new Locale(localeCode, defLocale.getCountry());
		} else {
			return defLocale;
		}
	}

	public static PackageInfo getPackageInfo2(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			// The GET_UNINSTALLED_PACKAGES flag also finds packages that were uninstalled but
			// whose data was kept. The method returns null when nothing matches.
			info = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return info;
	}

	public static Signature[] getPackageSignatures(Context context, String packageName) {
		Signature[] result = null;
		PackageManager pm = context.getPackageManager();
		try {
			final PackageInfo info;
			// The returned array is the package's signing signatures, or null when the package is
			// not found.
			info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			result = info.signatures;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	// Looks for the TextView showing logTag; only the first nested group is searched.
	private static int findDefaultTextColor(ViewGroup v) {
		// A value of -1 equals Color.WHITE, so a failed search produces the same color as the
		// fallback in getNotificationTextColor.
		int defColor = -1;
		for (int i = 0, n = v.getChildCount(); i < n; i++) {
			if (v.getChildAt(i) instanceof TextView) {
				TextView text = (TextView) v.getChildAt(i);
				if (logTag.equals(text.getText().toString())) {
					defColor = text.getTextColors().getDefaultColor();
					break;
				}
			} else if (v.getChildAt(i) instanceof ViewGroup) {
				return findDefaultTextColor((ViewGroup) v.getChildAt(i));
			}
		}
		return defColor;
	}

	/**
	 * Builds a throwaway notification with logTag as its title and inflates its content view
	 * against a temporary LinearLayout. It then reads the default color of the TextView showing
	 * that title. Any exception, including setLatestEventInfo being absent at runtime, gives
	 * white.
	 */
	public static int getNotificationTextColor(Context context) {
		int notificationTextColor;
		try {
			android.app.Notification notification = new android.app.Notification();
			notification.setLatestEventInfo(context, logTag, null, null);
			ViewGroup layout = new LinearLayout(context);
			View vr = notification.contentView.apply(context, layout);
			notificationTextColor = findDefaultTextColor((ViewGroup) vr);
			layout.removeAllViews();
		} catch (Exception e) {
			notificationTextColor = Color.WHITE;
		}
		return notificationTextColor;
	}

	/**
	 * Cached for the life of the process. Once set to a non-null value it is never recomputed,
	 * even if the SIM or locale changes.
	 */
	private static String countryCode = null;

	/**
	 * Tries the sources in order: the SIM country in upper case, then a geocode of the last coarse
	 * location, then the configured locale's country, and finally "US". At each step a value
	 * shorter than two characters counts as missing. Exceptions from the first two sources are
	 * swallowed.
	 */
	public static final String getCountryCode(Context context) {
		if (countryCode == null) {
			Locale lo = context.getResources().getConfiguration().locale;
			try{ countryCode = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase(); } catch (Exception e) {}
			if (countryCode == null || countryCode.length() < 2) { try{
				Location loc = getLastKnownLocation(context, Criteria.ACCURACY_COARSE);
				if (loc != null) {
					Geocoder gcd = new Geocoder(context, lo);
					// Up to five addresses are requested but only the first one's country is used.
					// A geocoder failure falls through to the locale.
					List<Address> addresses = gcd.getFromLocation(loc.getLatitude(), loc.getLongitude(), 5); // Get Max 5 addresses
					if (addresses.size() > 0) {
						countryCode = addresses.get(0).getCountryCode();
						addresses.clear();
					}
				}} catch (Exception e) {}
			}
			if (countryCode == null || countryCode.length() < 2) {
				countryCode = (lo != null && lo.getCountry() != null)?lo.getCountry():"US";
			}
		}
		return countryCode;
	}

	/**
	 * accuracy takes a Criteria accuracy constant. The criteria prefer low power, allow cost, and
	 * ask for no altitude or bearing.
	 */
	public static final Location getLastKnownLocation(Context context, int accuracy) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria c = new Criteria();
		c.setAccuracy(accuracy);
		c.setAltitudeRequired(false);
		c.setBearingRequired(false);
		c.setCostAllowed(true);
		c.setPowerRequirement(Criteria.POWER_LOW);
		// Only enabled providers are considered; the result can be null when none has a last fix,
		// or when none is enabled.
		String provider = locationManager.getBestProvider(c, true);
		return provider == null ? null : locationManager.getLastKnownLocation(provider);
	}

	/**
	 * Follows getParent until it reaches an activity with no parent. An activity that is not
	 * nested is returned itself.
	 */
	public static Activity getRootActivity(Activity act) {
		Activity nextParent = act;
		while (nextParent.getParent() != null)
			nextParent = nextParent.getParent();
		return nextParent;
	}

	/**
	 * A null parent means the app's cache directory. Files are deleted recursively, but the
	 * directories themselves, the subdirectories included, are left in place. When listFiles
	 * returns null, the exception this causes ends the call quietly.
	 */
	public static void clearDirectory(Context context, File parent) {
		try {
			if (parent == null) {
				parent = context.getCacheDir();
			}
			if (parent != null) {
				File[] files = parent.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						clearDirectory(context, files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		} catch (Exception ign) {
		}
	}

	public static boolean isVideoFile(String url) {
		boolean result = false;
		if (url != null) {
			// The query is cut off before the extension check. For example, "v.mp4?t=1" gives
			// true. The match is case-sensitive, so ".MP4" gives false.
			int qm = url.indexOf('?');
			if (qm != -1) {
				url = url.substring(0, qm);
			}
			if (url.endsWith(".mp4") || url.endsWith(".3gp") || url.endsWith(".flv")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns the characters from end+1 through offset inclusive, reversed. For example, "abcdef"
	 * with offset 4 and end 1 takes "cde" and returns "edc". end must not exceed offset.
	 */
	public static String reverseSubstring(String s, int offset, int end) {
		String substring = s.substring(end + 1, offset + 1);
		return new StringBuffer(substring).reverse().toString();
	}

	/**
	 * The hours part appears only when there is at least one hour. For example, 3725 gives
	 * "1:02:05" and 65 gives "01:05".
	 */
	public static String formatDuration(int seconds) {
		int h = seconds / 3600;
		String fmtH = h > 0 ? String.format("%d:%02d", h, (seconds % 3600) / 60) : String.format("%02d", (seconds % 3600) / 60);
		String formated = String.format("%s:%02d", fmtH, seconds % 60);
		return formated;
	}

	/**
	 * Spawns cat on /proc/cpuinfo. It returns the text after the first 11 characters of the first
	 * line starting with "Feature", or null if there is no such line or an IOException occurs.
	 */
	public static String getCpuFeatures() {
		String result = null;
		Process process = null;
		try {
			ProcessBuilder cmd = new ProcessBuilder("/system/bin/cat", "/proc/cpuinfo");
			process = cmd.start();
			BufferedReader b = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			{
				while (true) {
					String line = b.readLine();
					if (line == null) {
						break;
					} else {
						if (line.startsWith("Feature")) {
							result = line.substring(11);
							break;
						}
					}
				}
			}
			b.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Destroying the child also closes its streams, the reader's among them.
			if (process != null)
				process.destroy();
		}
		return result;
	}

	/**
	 * Uses substring matching and stops at the first hit. Null arguments give false, and an empty
	 * string in names matches any text.
	 */
	public static boolean containsAny(String[] names, String text) {
		boolean result = false;
		if (names != null && text != null) {
			for (int i = 0; i < names.length; i++) {
				if (text.contains(names[i])) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The result is cached in the default preferences under "gl.uuid", so it is computed once
	 * until that data is cleared. It joins three parts with '_': a name-based UUID of the Android
	 * ID, one of the telephony device ID, and a UUID read from a file. For example, with both IDs
	 * present it gives "aid_tid_", whose third part is empty.
	 */
	public static String getDeviceUuid(Context context) {
		SharedPreferences shareRef = PreferenceManager.getDefaultSharedPreferences(context);
		String uniqueID = shareRef.getString("gl.uuid", null);
		if (uniqueID == null) {
			String deviceId = null, androidId = null, file = null;
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				deviceId = tManager.getDeviceId();
			} catch (SecurityException noPermission) {
				// Newer systems refuse the device id to apps; go on without it.
			}
			final String androidIdBlackList = "9774d56d682e549c";
			// This one Android ID value is treated as if no ID were present.
			if (androidIdBlackList.equals(androidId)) {
				androidId = null;
			}
			// The external file is consulted only when both identifiers are empty or missing.
			if ((androidId == null || androidId.length() == 0) && (deviceId == null || deviceId.length() == 0)) {
				// No device identifiers: use a UUID kept in a file on external storage
				String keyPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.key.uuid.txt";
				file = FileUtils.readText(keyPath);
				// Any content that is not 36 characters long, the length of a UUID string, is
				// replaced by a fresh random UUID. The attempt to save it may fail silently, but
				// the combined result is still stored in preferences.
				if (file == null || file.length() != 36) {
					file = UUID.randomUUID().toString();
					try {
						FileUtils.writeText(keyPath, file);
					} catch (Exception ignore) {
					}
				}
			}

			try {
				UUID deviceUuid = androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes("utf8")) : null;
				UUID telephonyDeviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : null;
				String aid = deviceUuid != null ? deviceUuid.toString() : "";
				String tid = telephonyDeviceUuid != null ? telephonyDeviceUuid.toString() : "";
				uniqueID = String.format("%s_%s_%s", aid, tid, file == null ? "" : file);
				shareRef.edit().putString("gl.uuid", uniqueID).commit();
			} catch (UnsupportedEncodingException ignore) {
				// If this happens, nothing is stored, so the next call computes the identifier
				// again.
				uniqueID = "";
			}
		}
		return uniqueID;
	}

    /**
     * Opens the system uninstall screen for the package through ACTION_DELETE with a "package:"
     * URI. Any exception from startActivity is ignored.
     */
    public static void uninstallPackage(Context context, String name) {
        try {
            Uri packageUri = Uri.fromParts("package", name, null);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            context.startActivity(uninstallIntent);
        } catch (Exception ex) {
        }
    }
}
