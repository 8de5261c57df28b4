/*
 * Launches the app with native graphics and a local HttpServer as its config server, then records
 * the main screen. launch() points the t.h preference at that server and starts TubeMate from the
 * launcher intent. It waits until TubeMate is initialized, walks the decor view tree, and then
 * draws the tree into a bitmap. main runs the same test through JUnitCore and exits with its
 * outcome.
 */
package zendenia.tubemate.slide;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app under Robolectric as a user would and shows its main screen:
 * prints the visible views, writes them to target/app-launch-views.txt and the screen to
 * target/app-launch.png. Run: mvn -q test -Dtest=RunApp; -Daction=VIEW|SEND|SEARCH with -Ddata=...
 * starts it from such an intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RunApp.FocusableWebView.class)
public class RunApp {

	/** A device's WebView takes the focus when asked; the host's one refuses it. */
	@Implements(WebView.class)
	public static class FocusableWebView extends ShadowWebView {
		/**
		 * This is the WebView the shadow stands for. Its own requestFocus is called directly.
		 */
		@RealObject WebView realWebView;

		@Implementation
		protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
			// The call runs ViewGroup's requestFocus on the real view and bypasses ShadowWebView,
			// so focus is granted as on a device.
			return Shadow.directlyOn(realWebView, ViewGroup.class, "requestFocus",
					ClassParameter.from(int.class, direction), ClassParameter.from(Rect.class, previouslyFocusedRect));
		}
	}

	/**
	 * The stream is open only inside launch(). print writes every line both here and to stdout.
	 */
	private static PrintStream views;

	@Test
	public void launch() throws Exception {
		// the config server the app asks at start is this machine
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Every path gets the same 200 response with this one body.
			byte[] body = "tm.tr.l=F".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		AppHost host = new AppHost();
		PreferenceManager.getDefaultSharedPreferences(host.app).edit()
				.putString("t.h", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
		TubeMate mate = host.start(launchIntent(host));
		AppHost.waitFor(() -> mate.initialized);
		// The extra idle time lets work posted after initialization run before the screen is read.
		AppHost.idle(2000);
		View root = mate.getWindow().getDecorView();
		// The true flag flushes each line as it is printed.
		views = new PrintStream(new FileOutputStream("target/app-launch-views.txt"), true, "UTF-8");
		print("Started " + mate.getClass().getSimpleName() + ", page " + mate.webView.getUrl());
		dump(root, "");
		views.close();
		// The bitmap matches the decor view's laid-out size, and drawing the view fills it.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/app-launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop(0);
	}

	/** The launcher's intent, with -Daction and -Ddata if given. */
	private static Intent launchIntent(AppHost host) {
		Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		String action = System.getProperty("action");
		String data = System.getProperty("data");
		// Both properties are needed. If either one is missing, the plain launcher intent is used.
		if (action == null || data == null) {
			return launch;
		}
		// A short name gets the standard prefix, so VIEW becomes android.intent.action.VIEW. A
		// name that contains a dot is used as given.
		launch.setAction(action.contains(".") ? action : "android.intent.action." + action);
		// SEND carries the data as text, SEARCH carries it as the query, and any other action
		// takes it as the intent's URI.
		if (launch.getAction().equals(Intent.ACTION_SEND)) {
			launch.setType("text/plain").putExtra(Intent.EXTRA_TEXT, data);
		} else if (launch.getAction().equals(Intent.ACTION_SEARCH)) {
			launch.putExtra(SearchManager.QUERY, data);
		} else {
			launch.setData(Uri.parse(data));
		}
		return launch;
	}

	private static void print(String line) {
		System.out.println(line);
		views.println(line);
	}

	private static void dump(View v, String indent) {
		// A view that is not visible is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		try {
			// An id that is not positive, such as View.NO_ID (-1), has no entry name.
			id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		} catch (RuntimeException e) {
			// a view id made in code has no name
		}
		// Text views also print their text in quotes.
		print(indent + v.getClass().getSimpleName() + " " + id
				+ (v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : ""));
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}

	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(RunApp.class);
		// Each failure's trace is printed. The exit code is 1 if anything failed.
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
