/*
 * Wraps Android calls that some platform versions may lack, calling them by name through
 * reflection and swallowing failures of the reflective call. Most public helpers go through
 * invokeWithBoolean or invokeNoArgs to invokeMethod, which looks up a public method on the
 * object's runtime class and invokes it. Some wrappers fall back to an older API when the
 * reflective call fails, and the getters return a default such as 1 or null, or a direct reading,
 * instead. The raw reflection helpers at the end throw their checked exceptions for callers to
 * handle.
 */
package zendenia.util;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class CompatUtils {

	/**
	 * Only index 2 is read, by setPluginStateCompat, as the constant name passed to Enum.valueOf.
	 */
	private static final String[] PLUGIN_STATES = {"OFF", "ON", "ON_DEMAND"};

	/**
	 * Calls startForeground through reflection, falling back to setForeground(true).
	 *
	 * @return true if startForeground could be called.
	 */
	public static boolean startForegroundCompat(final Context context,
		final int id, final Notification notification) {
		// force stays true unless startForeground was found on the context's runtime class and
		// invoked without throwing; it selects the setForeground fallback and, negated, becomes
		// the return value.
		boolean force = true;

		try {
			invokeMethod(context, "startForeground", new Class[] {int.class, Notification.class},
				new Object[] {id, notification});
			force = false;
		} catch (Exception ignored) {
		}

		if (force) {
			try {
				// The fallback's outcome is ignored, so the method returns false even when
				// setForeground succeeds.
				invokeWithBoolean(context, "setForeground", true);
			} catch (Exception ignored) {
			}
		}

		return !force;
	}

	/**
	 * Calls stopForeground through reflection, falling back to setForeground(false).
	 *
	 * @return true if stopForeground could be called.
	 */
	public static boolean stopForegroundCompat(final Context context) {
		boolean force = true;

		try {
			// stopForeground(true) is tried first; setForeground(false) is tried only if it
			// throws, and the return value reports just the first call.
			invokeWithBoolean(context, "stopForeground", true);
			force = false;
		} catch (Exception ignored) {
		}

		if (force) {
			try {
				invokeWithBoolean(context, "setForeground", false);
			} catch (Exception ignored) {
			}
		}

		return !force;
	}

	/**
	 * Each WebSettings toggle here is one reflective setter call; a missing method or a throwing
	 * setter is ignored.
	 */
	public static void enableOverviewMode(final WebSettings settings) {
		try {
			invokeWithBoolean(settings, "setLoadWithOverviewMode", true);
		} catch (Exception ignored) {
		}
	}

	public static void enableDomStorage(final WebSettings settings) {
		try {
			invokeWithBoolean(settings, "setDomStorageEnabled", true);
		} catch (Exception ignored) {
		}
	}

	public static void enableDatabase(final WebSettings settings) {
		try {
			invokeWithBoolean(settings, "setDatabaseEnabled", true);
		} catch (Exception ignored) {
		}
	}

	public static void disableZoomControls(final WebSettings settings) {
		try {
			invokeWithBoolean(settings, "setDisplayZoomControls", false);
		} catch (Exception ignored) {
		}
	}

	/**
	 * The int setPluginState is tried first, then the enum one. If the enum call throws too, this
	 * falls back to setPluginsEnabled(false), and every error is swallowed.
	 */
	public static void setPluginStateCompat(final WebSettings settings) {
		try {
			// The int variant is called with 2; if it exists and succeeds, the method returns at
			// once and skips the enum path.
			try { invokeMethod(settings, "setPluginState", new Class[] {int.class}, new Object[] {2}); return; }
			catch (Exception ignored) { }
			// Reached when the int call throws: the nested enum is loaded by its binary name, and
			// the constant named PLUGIN_STATES[2] is passed.
			final Class enumClass = Class.forName("android.webkit.WebSettings$PluginState");
			invokeMethod(settings, "setPluginState", new Class[] {enumClass},
				new Object[] {Enum.valueOf(enumClass, PLUGIN_STATES[2])});
		} catch (Exception ignored) {
			// Runs only when the enum lookup or call throws, for example on a platform without
			// PluginState.
			try {
				// Fall back to the older plugin switch.
				invokeWithBoolean(settings, "setPluginsEnabled", false);
			} catch (Exception ignored2) {
			}
		}
	}

	public static void hideCustomView(final WebChromeClient webChromeClient) {
		try {
			invokeNoArgs(webChromeClient, "onHideCustomView");
		} catch (Exception ignored) {
		}
	}

	/**
	 * Pauses the WebView through reflection.
	 */
	public static void pauseWebView(final WebView webView) {
		try {
			invokeNoArgs(webView, "onPause");
		} catch (Exception ignored) {
		}
	}

	/**
	 * Resumes the WebView through reflection.
	 */
	public static void resumeWebView(final WebView webView) {
		try {
			invokeNoArgs(webView, "onResume");
		} catch (Exception ignored) {
		}
	}

	public static File[] getExternalFilesDirs(final Context context) {
		File[] dirs = null;

		try {
			// A null String is passed as the single argument; on any failure the method returns
			// null, so callers must null-check the result.
			dirs = (File[]) invokeMethod(context, "getExternalFilesDirs", new Class[] {String.class}, new Object[] {null});
			return dirs;
		} catch (Exception ignored) {
		}

		return dirs;
	}

	public static void setBackgroundCompat(final View view) {
		// setBackground is only tried from Jelly Bean on; below that, or if the call throws,
		// setBackgroundDrawable(null) clears the background instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				invokeMethod(view, "setBackground", new Class[] {Drawable.class}, new Object[] {null});
			} catch (Exception ignored) {
				view.setBackgroundDrawable(null);
			}
		} else {
			view.setBackgroundDrawable(null);
		}
	}

	/**
	 * Returns the pointer count, or 1 where it cannot be read.
	 */
	public static int getPointerCount(final MotionEvent motionEvent) {
		// 1 is the value kept when the reflective call fails.
		int pointerCount = 1;

		try {
			pointerCount = (Integer) invokeNoArgs(motionEvent, "getPointerCount");
		} catch (Exception ignored) {
		}

		return pointerCount;
	}

	/**
	 * True only for Surface.ROTATION_0 or ROTATION_180, the display unrotated or turned half a
	 * turn; a quarter turn either way gives false.
	 */
	public static boolean isPortrait(final Display display) {
		int rotation = 0;

		try {
			rotation = (Integer) invokeNoArgs(display, "getRotation");
		} catch (Exception ignored) {
			// Used only when getRotation cannot be invoked, reading the older getOrientation
			// value.
			rotation = display.getOrientation();
		}

		// detect orientation from rotation
		return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
	}

	public static void registerMediaButtonReceiver(final AudioManager audioManager,
		final ComponentName mediaButtonReceiver) {
		// Argument types and values are built once for both the lookup and the call; any failure
		// is ignored, as in the unregister variant below.
		final Class[] argType = new Class[] {ComponentName.class};
		final Object[] argValue = new Object[] {mediaButtonReceiver};

		try {
			invokeMethod(audioManager, "registerMediaButtonEventReceiver", argType, argValue);
		} catch (Exception ignored) {
		}
	}

	public static void unregisterMediaButtonReceiver(final AudioManager audioManager,
		final ComponentName mediaButtonReceiver) {
		final Class[] argType = new Class[] {ComponentName.class};
		final Object[] argValue = new Object[] {mediaButtonReceiver};

		try {
			invokeMethod(audioManager, "unregisterMediaButtonEventReceiver", argType, argValue);
		} catch (Exception ignored) {
		}
	}

	private static Object invokeWithBoolean(final Object instance, final String methodName,
		final boolean arg) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// The lookup uses the primitive boolean type, so a method declared with a Boolean
		// parameter would not be found.
		return invokeMethod(instance, methodName, new Class[] {boolean.class},
			new Object[] {arg});
	}

	public static Object invokeNoArgs(final Object instance, final String methodName) throws IllegalAccessException,
		NoSuchMethodException, InvocationTargetException {
		// An empty type array matches only no-argument methods, and null is an accepted argument
		// array for such a call.
		return invokeMethod(instance, methodName, new Class[0], null);
	}

	public static Object invokeMethod(final Object instance, final String methodName,
		final Class[] argTypes, final Object[] argValues) throws IllegalAccessException, NoSuchMethodException,
		InvocationTargetException {
		// getMethod finds only public methods, inherited ones included, on the runtime class of
		// instance; a null instance throws NullPointerException here.
		final Class aClass = instance.getClass();
		final Method method = aClass.getMethod(methodName, argTypes);

		return method.invoke(instance, argValues);
	}

	public static Object getDeclaredField(final Object instance, final String fieldName)
		throws IllegalAccessException, NoSuchFieldException {
		final Class aClass = instance.getClass();
		// getDeclaredField searches only the runtime class itself, not its superclasses;
		// setAccessible lets private fields be read.
		final Field field = aClass.getDeclaredField(fieldName);
		field.setAccessible(true);

		return field.get(instance);
	}

	public static Object invokeStatic(final String className, final String methodName,
		final Class[] argTypes, final Object[] argValues) throws ClassNotFoundException,
		IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// Classes are resolved through the loader of this class, which knows the app's framework.
		final Class aClass = Class.forName(className);
		final Method method = aClass.getMethod(methodName, argTypes);

		// The null receiver works only because the method found is static; an instance method
		// would throw NullPointerException.
		return method.invoke(null, argValues);
	}
}
