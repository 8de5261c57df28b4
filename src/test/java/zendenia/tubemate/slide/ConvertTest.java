/*
 * Drives MP3 extraction and tag editing from a file's action menu, and checks what leaves the app:
 * an intent to the outside converter package, a store page when that package is missing or too
 * old, or a how-to dialog when compatibility mode is off. Each test can register a fake converter
 * package through the package manager shadow, start the app through the PlayerFixture rule, and
 * pick a file action. It then fills the tags dialog and reads the next activity the shadow
 * recorded. Tests that switch off AppSettings.cpuCompatMode do so after f.start().
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import zendenia.media.FileInfo;
import zendenia.media.MediaInfoStore;
import zendenia.tubemate.AppSettings;

/** MP3 conversion and tag editing through the outside converter (compatibility mode, the default here) or its how-to. */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
	@Rule
	public final PlayerFixture f = new PlayerFixture();
	File video;

	@Before
	public void setUp() throws Exception {
		video = PlayerFixture.media("Video/v.mp4");
	}

	/**
	 * Registers a PackageInfo under AppSettings.converterPackage with the given version code. In
	 * these tests, 30 leads to the convert intent, 26 leads to a store prompt, and no call leads
	 * to the install warning.
	 */
	void converter(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = AppSettings.converterPackage;
		info.versionCode = versionCode;
		shadowOf(f.host.app.getPackageManager()).installPackage(info);
	}

	/**
	 * The action label is the down_extract_audio string with "(MP3)" appended, so it has to match
	 * the menu entry's text exactly.
	 */
	void extractAudio() {
		f.fileAction("v.mp4", f.mate.getString(R.string.down_extract_audio) + "(MP3)");
	}

	/** Fills the title in the tags dialog and saves. */
	static void saveTags(String title) {
		Dialog tags = PlayerFixture.dialog();
		((EditText) tags.findViewById(R.id.EditTitle)).setText(title);
		tags.findViewById(R.id.ButtonSaveMP3_2).performClick();
		// Idles the looper for 500 ms so the work the save posts can start its activity before the
		// caller reads getNextStartedActivity.
		AppHost.idle(500);
	}

	@Test
	public void convertAsksForTagsAndHandsThemToTheConverter() throws Exception {
		converter(30);
		f.start();
		extractAudio();
		saveTags("Song");
		// getNextStartedActivity consumes the recorded intent, so each call returns the next one
		// or null.
		Intent convert = shadowOf(f.mate).getNextStartedActivity();
		assertEquals("EXTERN_CONVERT", convert.getAction());
		assertEquals(AppSettings.converterPackage, convert.getComponent().getPackageName());
		// The extract path sends CMD -1; the edit-info path in editInfoSendsOnlyChangedTags
		// expects -4.
		assertEquals(-1, convert.getIntExtra("CMD", 0));
		assertEquals(video.getPath(), convert.getStringExtra("INPUT"));
		// META is a "|"-separated list of "-metadata" markers and key=value pairs that begins with
		// a bar. Only the prefix is checked because more tags follow the title.
		assertTrue(convert.getStringExtra("META").startsWith("|-metadata|title=Song|"));
		// The same -1 as CMD is expected to be stored under l_ffmpf.
		assertEquals(-1, f.prefs().getInt("l_ffmpf", 0));
	}

	@Test
	public void aBarInTheTitleStaysInItsTag() throws Exception {
		converter(30);
		f.start();
		extractAudio();
		// A bar in the title would split the META list, so "Live | Acoustic" must reach the
		// converter as "Live - Acoustic": the bar becomes a dash and the spaces stay.
		saveTags("Live | Acoustic");
		assertTrue(shadowOf(f.mate).getNextStartedActivity().getStringExtra("META").startsWith("|-metadata|title=Live - Acoustic|-metadata|"));
	}

	@Test
	public void anOldConverterLeadsToTheStore() throws Exception {
		converter(26);
		f.start();
		extractAudio();
		saveTags("Song");
		// With version 26 a second dialog follows the save, and its first button opens the market
		// page of the converter package.
		PlayerFixture.dialog().findViewById(R.id.btn_infrom_btn1).performClick();
		Intent store = shadowOf(f.mate).getNextStartedActivity();
		assertEquals("market://details?id=" + AppSettings.converterPackage, store.getDataString());
	}

	@Test
	public void aMissingConverterLeadsToItsStorePage() throws Exception {
		f.start();
		extractAudio();
		saveTags("Song");
		Dialog install = PlayerFixture.dialog();
		// With no converter installed, the info dialog's text contains com_warn_install.
		assertTrue(((TextView) install.findViewById(R.id.tv_infrom)).getText().toString().contains(f.mate.getString(R.string.com_warn_install)));
		install.findViewById(R.id.btn_infrom_btn1).performClick();
		assertEquals("market://details?id=" + AppSettings.converterPackage, shadowOf(f.mate).getNextStartedActivity().getDataString());
		// without compatibility mode the how-to's button leads to the other converter app's page
		AppSettings.cpuCompatMode = false;
		// With compatibility mode off, extraction skips the tags dialog and shows the how-to at
		// once. Its first button opens the other converter package's store page through
		// ACTION_VIEW.
		extractAudio();
		PlayerFixture.dialog().findViewById(R.id.btn_infrom_btn1).performClick();
		Intent store = shadowOf(f.mate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.AndroidA.MediaConverter", store.getDataString());
	}

	@Test
	public void withoutCompatibilityModeTheHowToOpensTheConverterApp() throws Exception {
		ComponentName app = new ComponentName("com.AndroidA.MediaConverter", "com.AndroidA.MediaConverter.MainActivity");
		// Registering the other converter's activity makes it resolvable, so the how-to's button
		// launches it instead of a store page.
		shadowOf(f.host.app.getPackageManager()).addActivityIfNotPresent(app);
		f.start();
		// as the settings switch does
		AppSettings.cpuCompatMode = false;
		extractAudio();
		Dialog howTo = PlayerFixture.dialog();
		assertTrue(((TextView) howTo.findViewById(R.id.tv_infrom)).getText().toString().contains(video.getPath()));
		((CheckBox) howTo.findViewById(R.id.cb_no_again)).setChecked(true);
		howTo.findViewById(R.id.btn_infrom_btn1).performClick();
		assertEquals(app, shadowOf(f.mate).getNextStartedActivity().getComponent());
		// not asked again
		extractAudio();
		assertEquals(app, shadowOf(f.mate).getNextStartedActivity().getComponent());
		assertNull(PlayerFixture.dialog().findViewById(R.id.tv_infrom));
	}

	@Test
	public void editInfoSendsOnlyChangedTags() throws Exception {
		File song = PlayerFixture.media("mp3/s.mp3");
		// Stores "Old" as the file's title. Saving the same title starts nothing, and only a
		// changed title produces an intent.
		MediaInfoStore.write(f.host.app, song.getPath(), new FileInfo("Old", null, null));
		converter(30);
		f.start();
		String editInfo = f.mate.getString(R.string.dnlist_edit_info);
		f.fileAction("s.mp3", editInfo);
		saveTags("Old");
		assertNull(shadowOf(f.mate).getNextStartedActivity());
		f.fileAction("s.mp3", editInfo);
		saveTags("New");
		Intent convert = shadowOf(f.mate).getNextStartedActivity();
		assertEquals(-4, convert.getIntExtra("CMD", 0));
		assertTrue(convert.getStringExtra("META").contains("title=New"));
	}

	@Test
	public void withoutCompatibilityModeEditTagsWritesAnM4aItself() throws Exception {
		// Places the song in an mp3 folder beside the Video folder, under the video file's
		// grandparent directory.
		File song = new File(video.getParentFile().getParentFile(), "mp3/t.m4a");
		song.getParentFile().mkdirs();
		// The test only sets the title, so the artist "Band" read back later has to come from the
		// tags already inside this resource file.
		try (InputStream in = ConvertTest.class.getResourceAsStream("/media/tune.m4a")) {
			Files.copy(in, song.toPath());
		}
		f.start();
		// as the settings switch does
		AppSettings.cpuCompatMode = false;
		f.fileAction("t.m4a", f.mate.getString(R.string.dnlist_edit_info));
		saveTags("New");
		// Without compatibility mode, no converter intent is started and the tags are written into
		// the m4a within the app.
		assertNull(shadowOf(f.mate).getNextStartedActivity());
		FileInfo tags = MediaInfoStore.read(f.host.app, song.getPath());
		assertEquals("New", tags.title);
		assertEquals("Band", tags.artist);
	}
}
