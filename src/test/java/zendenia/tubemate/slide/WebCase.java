package zendenia.tubemate.slide;

import static zendenia.tubemate.slide.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import zendenia.download.Downloader;
import zendenia.download.ProxyConfig;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.resolver.YoutubeExtractor;

/**
 * Base of the web tests: the app with FakeServer as the sites (its proxy and config server), what
 * the sites serve, and what the browser and the user do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebViewShadow.class)
abstract class WebCase {
	static final String VIDEO = "vid00000001";
	static final String WATCH = "http://m.youtube.com/watch?v=" + VIDEO;
	static final String PAGE = "http://www.youtube.com/watch?v=";
	static final String PLAYER = "http://s.ytimg.com/yts/jsbin/html5player-vfltest.js";
	static final String STREAM = "http%3A%2F%2Fr1.googlevideo.com%2Fvideoplayback%3Fitag%3D";

	/** Player script: the signature function swaps 0 and 3, reverses, then drops 2 characters. */
	static final String PLAYER_JS = "var Xy={ab:function(a,b){a.splice(0,b)},cd:function(a){a.reverse()},"
			+ "ef:function(a,b){var c=a[0];a[0]=a[b%a.length];a[b]=c}};\n"
			+ "function Zq(a){a=a.split(\"\");a=Xy.ef(a,3);Xy.cd(a,5);a=Xy.ab(a,2);return a.join(\"\")};\n"
			+ "function Kl(a){var b=a.url;if(a.s){b+=\"&signature=\"+(a.sig||Zq(a.s))}return b};";

	static final String PLAYLIST = "<html><head><title>\n  My list - YouTube\n</title></head><body>\n"
			+ "<tr class=\"pl-video\" data-video-id=\"vid00000001\" data-title=\"First\"></tr>\n"
			+ "<tr class=\"pl-video\" data-video-id=\"vid00000002\" data-title=\"Second\"></tr>\n</body></html>";

	final AppHost host = new AppHost();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
	FakeServer server;
	TubeMate mate;

	@Before
	public void serve() throws Exception {
		server = new FakeServer();
		prefs.edit().putString("pref_conn_proxy", server.proxy()).putString("t.h", server.base()).commit();
	}

	@After
	public void stop() {
		server.close();
		Downloader.clearProxy();
		ProxyConfig.clear(null);
		YoutubeExtractor.cacheKey = null;
		AppSettings.playOnPage = true;
	}

	/** A watch page: 22 has a ciphered signature, 18 and the 140 audio their own. */
	static String watchPage(String captions) {
		return "<script>ytplayer.config = {\"assets\": {\"js\": \"\\/\\/s.ytimg.com\\/yts\\/jsbin\\/html5player-vfltest.js\"}, "
				+ "\"args\": {\"title\": \"Test \\u00e9 video\", "
				+ (captions == null ? "" : "\"ttsurl\": \"" + captions.replace("/", "\\/") + "\", ")
				+ "\"fmt_list\": \"22\\/1280x720\\/9\\/0\\/115,18\\/640x360\\/9\\/0\\/115\", "
				+ "\"url_encoded_fmt_stream_map\": \"itag=22\\u0026url=" + STREAM + "22\\u0026s=ABCDEFGHIJ,"
				+ "itag=18\\u0026url=" + STREAM + "18\\u0026sig=PLAIN18\", "
				+ "\"adaptive_fmts\": \"itag=140\\u0026type=audio%2Fmp4\\u0026url=" + STREAM + "140\\u0026sig=S140\"}};</script>";
	}

	/** Serves the watch page of each video and the player script. */
	FakeServer youtube(String... videos) {
		for (String video : videos) {
			server.put(PAGE + video, watchPage(null));
		}
		return server.put(PLAYER, PLAYER_JS);
	}

	/** Starts the app and waits until its download list has loaded, as a user sees it. */
	TubeMate start() {
		mate = host.start();
		waitFor(() -> mate.initialized);
		// the list's wait dialog is closed by a message still queued
		AppHost.idle(100);
		return mate;
	}

	/** The "javascript:" URLs the app ran in a page. */
	static List<String> scripts(View webView) {
		return ((PageWebViewShadow) Shadow.extract(webView)).scripts;
	}

	static String lastScript(View webView) {
		List<String> scripts = scripts(webView);
		return scripts.isEmpty() ? "" : scripts.get(scripts.size() - 1);
	}

	WebViewClient client() {
		return shadowOf(mate.webView).getWebViewClient();
	}

	/** Loads url as the WebView would: the page starts, makes its requests and finishes. */
	void visit(String url, String... requests) {
		mate.webView.loadUrl(url);
		client().onPageStarted(mate.webView, url, null);
		for (String request : requests) {
			client().onLoadResource(mate.webView, request);
		}
		client().onPageFinished(mate.webView, url);
		AppHost.idle(100);
	}

	boolean downloadShown() {
		return mate.findViewById(R.id.toolbar_download).getVisibility() == View.VISIBLE;
	}

	/** Waits for the resolution dialog (after the download button or a page started it). */
	Dialog resolved() {
		waitFor(() -> mate.mediaActionHandler.dialog != null);
		return mate.mediaActionHandler.dialog;
	}

	/** Taps the download button and waits for the resolution dialog. */
	Dialog analyse() {
		mate.findViewById(R.id.toolbar_download).performClick();
		return resolved();
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Whether an alert with this message is showing. */
	static boolean alertShowing(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	static List<String> rows(Dialog dialog) {
		ListView list = dialog.findViewById(R.id.list_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return rows;
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Taps the item with this id in a grid (the toolbar menu, a dialog's action grid). */
	static void tap(AdapterView<?> grid, long id) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItemId(i) == id) {
				grid.performItemClick(null, i, id);
				AppHost.idle(100);
				return;
			}
		}
		throw new AssertionError("no item " + id);
	}

	/** Opens the toolbar menu and taps its item with this id. */
	void menu(long id) {
		mate.findViewById(R.id.toolbar_more).performClick();
		tap((GridView) mate.findViewById(R.id.main_toolbar_menu), id);
	}

	/** Picks a row of the resolution dialog and taps Download. */
	void download(int row) {
		Dialog dialog = mate.mediaActionHandler.dialog;
		((ListView) dialog.findViewById(R.id.list_list)).performItemClick(null, row, row);
		tap((GridView) dialog.findViewById(R.id.dlg_resolution_grid), 1000);
	}
}
