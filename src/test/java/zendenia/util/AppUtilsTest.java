/*
 * Robolectric tests of AppUtils helpers: query parameter lookup, locale parsing, duration
 * formatting, video URL detection, the device id that is kept between calls, and cache folder
 * clearing.
 */
package zendenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import zendenia.file.FileUtils;

/** The AppUtils helpers the jobs lean on: query parameters, locales, durations, device id, cache clearing. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void queryParamTakesTheFirstExactKey() {
		// The key must match exactly, so xv=1 does not count as v; of v=2 and v=3, the first is
		// returned.
		assertEquals("2", AppUtils.getQueryParam("http://a/watch?xv=1&v=2&v=3", "v"));
		assertNull(AppUtils.getQueryParam("http://a/watch?xv=1", "v"));
	}

	@Test
	public void localeCodesAndDurationsAreRead() {
		assertEquals(new Locale("pt", "BR"), AppUtils.parseLocale("pt_BR", Locale.US));
		// A bare language code takes its country from the fallback locale, so de with Locale.US
		// gives de_US.
		assertEquals(new Locale("de", "US"), AppUtils.parseLocale("de", Locale.US));
		// 3725 s is 1 h 2 min 5 s, shown as 1:02:05. Under an hour, 125 s gives 02:05, with
		// minutes padded to two digits.
		assertEquals("1:02:05", AppUtils.formatDuration(3725));
		assertEquals("02:05", AppUtils.formatDuration(125));
		// Only the path's extension counts and the query after ? is ignored, so a clip.mp4 inside
		// a parameter does not make the URL a video.
		assertTrue(AppUtils.isVideoFile("http://a/clip.mp4?t=5"));
		assertFalse(AppUtils.isVideoFile("http://a/page?f=clip.mp4"));
	}

	@Test
	public void deviceIdIsMadeOnceAndKept() {
		Context context = RuntimeEnvironment.getApplication();
		String id = AppUtils.getDeviceUuid(context);
		String key = FileUtils.readText(Environment.getExternalStorageDirectory() + "/.key.uuid.txt");
		// If a key file exists at the external storage root, the id ends in _ plus that file's
		// text. Without the file, the id is a 36-character UUID followed by two underscores.
		assertTrue(id, key == null ? id.matches("[0-9a-f-]{36}__") : id.endsWith("_" + key));
		assertEquals(id, AppUtils.getDeviceUuid(context));
	}

	@Test
	public void clearDirectoryEmptiesFoldersButKeepsThem() throws IOException {
		File root = RuntimeEnvironment.getApplication().getCacheDir();
		File sub = new File(root, "sub");
		sub.mkdirs();
		new File(sub, "a.tmp").createNewFile();
		new File(root, "b.tmp").createNewFile();
		// With a null second argument the app's cache folder is cleared: files go at every depth,
		// and folders stay.
		AppUtils.clearDirectory(RuntimeEnvironment.getApplication(), null);
		assertTrue(sub.isDirectory());
		assertFalse(new File(root, "b.tmp").exists());
		assertEquals(0, sub.list().length);
	}
}
