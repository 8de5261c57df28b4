package zendenia.tubemate.slide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app under Robolectric as a user would and shows its main screen:
 * prints the visible views and writes target/app-launch.png. Run: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void launch() throws Exception {
		// the config server the app asks at start is this machine
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = "tm.tr.l=F".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		AppHost host = new AppHost();
		PreferenceManager.getDefaultSharedPreferences(host.app).edit()
				.putString("t.h", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
		TubeMate mate = host.start();
		AppHost.idle(2000);
		View root = mate.getWindow().getDecorView();
		System.out.println("Started " + mate.getClass().getSimpleName() + ", page " + mate.webView.getUrl());
		dump(root, "");
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/app-launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop(0);
	}

	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		try {
			id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		} catch (RuntimeException e) {
			// a view id made in code has no name
		}
		System.out.println(indent + v.getClass().getSimpleName() + " " + id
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
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
