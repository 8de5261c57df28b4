package zendenia.tubemate.slide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import zendenia.download.Downloader;
import zendenia.download.ProxyConfig;

/**
 * Robolectric host: starts the app as a user does (launcher, terms, wizard, main screen) and does
 * what a device would, following started activities and binding the real DownloadService.
 */
final class AppHost {
	final Application app = RuntimeEnvironment.getApplication();
	DownloadService service;
	ActivityController<Main> main;
	ActivityController<TubeMate> tubeMate;

	/** Creates the service and registers its binder, so bindService connects to it. */
	DownloadService bindService() {
		service = Robolectric.buildService(DownloadService.class).create().get();
		Intent it = new Intent(app, DownloadService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.onBind(it));
		return service;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the looper while background work goes on, until the condition holds (or fails the test). */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			idle(50);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle(50);
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Launcher → welcome → terms → release notes → wizard → main screen. */
	TubeMate start() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The same from a launch intent that may carry an action and data, as Main forwards them. */
	TubeMate start(Intent launch) {
		// a new process has no proxy yet; earlier tests in this JVM may have set one
		Downloader.clearProxy();
		ProxyConfig.clear(app);
		bindService();
		// the system creates the declared content providers when the process starts
		Robolectric.setupContentProvider(TubeMateSuggestionProvider.class, app.getString(R.string.suggestion_authorities));
		main = Robolectric.buildActivity(Main.class, launch).setup();
		idle(1000);
		AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
		terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		ShadowActivity shadowMain = shadowOf(main.get());
		if (shadowMain.peekNextStartedActivityForResult() == null && shadowMain.peekNextStartedActivity() == null) {
			// the release notes page is open; its close button goes on
			((Button) main.get().findViewById(R.id.welcome_btn_close)).performClick();
			idle(10);
		}
		ShadowActivity.IntentForResult wizard = shadowMain.getNextStartedActivityForResult();
		if (wizard != null) {
			ActivityController<SetupWizard> sw = Robolectric.buildActivity(SetupWizard.class, wizard.intent).setup();
			idle(10);
			Button nextButton = sw.get().findViewById(R.id.btn_next);
			for (int i = 0; i < 10 && !sw.get().isFinishing(); i++) {
				nextButton.performClick();
				idle(500);
			}
			shadowMain.receiveResult(wizard.intent, shadowOf(sw.get()).getResultCode(), null);
		}
		Intent next = shadowMain.getNextStartedActivity();
		while (next != null && !TubeMate.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowMain.getNextStartedActivity();
		}
		return open(next);
	}

	/** Builds TubeMate for an intent, as the system would, and runs its delayed start. */
	TubeMate open(Intent intent) {
		tubeMate = Robolectric.buildActivity(TubeMate.class, intent).setup();
		idle(500);
		return tubeMate.get();
	}
}
