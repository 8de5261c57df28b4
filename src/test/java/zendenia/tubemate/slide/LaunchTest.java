/*
 * Checks how the launch activity Main routes intents. An intent with the "TubeMate" extra goes
 * straight to the main screen, outside intents resolve through the manifest, and a launcher start
 * shows a terms dialog first. After agreement, a stored version equal to the current one leads
 * straight to TubeMate. An older one loads release notes, and when they fail to load the setup
 * wizard starts and stored settings are mended. The last test walks the wizard's page of old and
 * fake installs through uninstalling them.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import zendenia.tubemate.AppSettings;

/** Routing from the launcher (terms, release notes, wizard) and the wizard's old-version page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends CoreTestBase {

	@Test
	public void skipExtraOpensTheMainScreenAtOnceWithTheSameIntent() {
		// With the extra set to true, Main must forward at once without a dialog, and the
		// forwarded intent must keep both the data URI and the extra.
		Intent play = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://media.test/a.mp4"), "video/mp4")
				.setClass(host.app, Main.class).putExtra("TubeMate", true);
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, play).setup();
		AppHost.idle(10);
		assertNull(ShadowDialog.getLatestDialog());
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(TubeMate.class.getName(), next.getComponent().getClassName());
		assertEquals("http://media.test/a.mp4", next.getDataString());
		assertTrue(next.getBooleanExtra("TubeMate", false));
	}

	@Test
	public void outsideIntentsReachMainAndSearchOrConvertReachTheMainScreen() {
		// Each entry must resolve to Main, while a search aimed at this package and the custom
		// "EXTERN_CONVERT" action must resolve to TubeMate directly.
		Intent[] toMain = {
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=abcdefghijk")),
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://dailymotion.com/video/x1")),
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://v.youku.com/v_show/id_1.html")),
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/a.mp4"), "video/mp4"),
				new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:abcdefghijk")),
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://youtu.be/abcdefghijk")};
		for (Intent it : toMain) {
			// The intent's text is the failure message, so a wrong entry names itself.
			assertEquals(it.toString(), Main.class.getName(), resolve(it));
		}
		assertEquals(TubeMate.class.getName(), resolve(new Intent(Intent.ACTION_SEARCH).setPackage(host.app.getPackageName())));
		assertEquals(TubeMate.class.getName(), resolve(new Intent("EXTERN_CONVERT")));
	}

	/**
	 * Returns the class name of the activity the package manager picks with no flags, or null when
	 * none matches, so a missing filter fails as a plain mismatch rather than an exception.
	 */
	String resolve(Intent intent) {
		ResolveInfo info = host.app.getPackageManager().resolveActivity(intent, 0);
		return info == null ? null : info.activityInfo.name;
	}

	@Test
	public void disagreeingToTheTermsCloses() {
		ActivityController<Main> main = launch(launcher());
		click(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.get().isFinishing());
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void laterLaunchOfTheSameVersionGoesStraightToTheMainScreen() {
		// Storing the current version as the last one seen makes this a repeat launch, so agreeing
		// skips the release notes and the web view never loads a URL.
		prefs.edit().putInt("l_last_ver_code", AppSettings.versionNumber).putBoolean("l_tm.isu", true).commit();
		ActivityController<Main> main = launch(launcher());
		click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(TubeMate.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf((WebView) main.get().findViewById(R.id.welcome_wv)).getLastLoadedUrl());
	}

	@Test
	public void releaseNotesThatFailToLoadGoOnToTheWizardAndOldSettingsAreMended() {
		// Version 600 is older than the current one, so the notes load. The crash-report version
		// is stored as the string "600" and must read back as an int, and the "mn" key must be
		// gone afterwards.
		prefs.edit().putInt("l_last_ver_code", 600).putString("acra.lastVersionNr", "600").putString("mn", "x").commit();
		ActivityController<Main> main = launch(launcher());
		click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		WebView notes = main.get().findViewById(R.id.welcome_wv);
		// A host-lookup error on the loaded notes URL makes the launcher start the wizard for a
		// result instead.
		shadowOf(notes).getWebViewClient().onReceivedError(notes, WebViewClient.ERROR_HOST_LOOKUP, "offline",
				shadowOf(notes).getLastLoadedUrl());
		ShadowActivity.IntentForResult wizard = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(SetupWizard.class.getName(), wizard.intent.getComponent().getClassName());
		assertEquals(600, prefs.getInt("acra.lastVersionNr", 0));
		assertFalse(prefs.contains("mn"));
	}

	@Test
	public void wizardListsOldAndFakeVersionsAndRemovesThem() {
		for (String name : new String[] {AppSettings.supportedPackages[0], AppSettings.alternatePackages[0]}) {
			PackageInfo old = new PackageInfo();
			old.packageName = name;
			old.versionName = "1.5";
			old.versionCode = 42;
			old.applicationInfo = new ApplicationInfo();
			old.applicationInfo.packageName = name;
			shadowOf(host.app.getPackageManager()).installPackage(old);
		}
		ShadowActivity.IntentForResult started = agreeAndCloseNotes(launch(launcher()).get());
		ActivityController<SetupWizard> controller = Robolectric.buildActivity(SetupWizard.class, started.intent).setup();
		SetupWizard wizard = controller.get();
		AppHost.idle(10);
		wizard.findViewById(R.id.btn_next).performClick();
		ListView list = wizard.findViewById(R.id.setup_wizard_checkold_list);
		// A supported package shows its version name and code joined by a dot, so 1.5 and 42 give
		// "(1.5.42)"; the alternate package is marked "(Fake!!)".
		assertEquals(AppSettings.supportedPackages[0] + " (1.5.42)", list.getAdapter().getItem(0));
		assertEquals(AppSettings.alternatePackages[0] + " (Fake!!)", list.getAdapter().getItem(1));
		wizard.findViewById(R.id.setup_wizard_checkold_btn).performClick();
		Set<String> removed = new HashSet<>();
		// Drains every started activity. Each ACTION_DELETE intent carries a "package:" URI, and
		// removing that package from the shadow package manager acts as the uninstaller finishing.
		for (Intent it; (it = shadowOf(wizard).getNextStartedActivity()) != null; ) {
			if (Intent.ACTION_DELETE.equals(it.getAction())) {
				removed.add(it.getDataString());
				shadowOf(host.app.getPackageManager()).removePackage(it.getData().getSchemeSpecificPart());
			}
		}
		assertEquals(new HashSet<>(Arrays.asList("package:" + AppSettings.supportedPackages[0], "package:" + AppSettings.alternatePackages[0])), removed);
		controller.pause().resume(); // back from the uninstaller
		// On resume the wizard checks installs again, so with both packages removed the list is
		// empty and the button is disabled.
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(wizard.findViewById(R.id.setup_wizard_checkold_btn).isEnabled());
	}
}
