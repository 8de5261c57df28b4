package zendenia.tubemate.slide;

import static zendenia.tubemate.slide.AppHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import zendenia.file.FileUtils;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.Playlist;

/**
 * The app started from its launcher with FakeServer as its proxy and config server, MP3 files in
 * its music folder and every media source playable for a minute.
 */
final class PlayerFixture extends ExternalResource {
	final AppHost host = new AppHost();
	FakeServer server;
	final List<ShadowMediaPlayer> players = new ArrayList<>();
	TubeMate mate;

	@Override
	protected void before() throws IOException {
		// the app's data folder stays the same for every test of this JVM
		FileUtils.deleteRecursive(new File(AppSettings.appDataDir, "playlist"));
		server = new FakeServer();
		prefs().edit().putString("t.h", server.base()).putString("pref_conn_proxy", server.proxy()).commit();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(host.app);
	}

	/** A short MP3 (silent MPEG-1 layer III frames) at a path under the storage root, e.g. mp3/a.mp3. */
	static File media(String path) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x64;
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (int i = 0; i < 40; i++) {
				out.write(frame);
			}
		}
		return file;
	}

	TubeMate start() {
		mate = host.start();
		waitFor(() -> mate.initialized);
		while (shadowOf(mate).getNextStartedActivity() != null) {
			// activities started on the way here
		}
		return mate;
	}


	/** Taps the list row whose file name is given, on the downloads page. */
	void tapFile(String name) {
		mate.scrollView.scrollToPage(1);
		AppHost.idle(1000);
		ListView list = mate.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(mate.itemAdapter.getItemAt(i).fileName)) {
				shadowOf(list).performItemClick(i);
				AppHost.idle(500);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The video surface appears, as the system reports it once the video layer is laid out. */
	void surfaceCreated() {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) mate.findViewById(R.id.main_videoview_surface)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		AppHost.idle(500);
	}

	/** An intent for the running TubeMate (singleTask), as the system delivers it. */
	void deliver(Intent intent) {
		host.tubeMate.newIntent(intent);
		AppHost.idle(500);
	}

	void key(int code) {
		mate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		mate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		AppHost.idle(500);
	}

	/** Long-presses the list row of the file and picks the action with the label. */
	void fileAction(String name, String label) {
		mate.scrollView.scrollToPage(1);
		AppHost.idle(1000);
		for (int i = 0; i < mate.listView.getAdapter().getCount(); i++) {
			if (name.equals(mate.itemAdapter.getItemAt(i).fileName)) {
				mate.listView.getOnItemLongClickListener().onItemLongClick(mate.listView, null, i, i);
			}
		}
		pick(dialog().findViewById(R.id.list_list), label);
	}

	/** Clicks the row of the list whose text is given, as a tap does. */
	static void pick(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (String.valueOf(item instanceof Playlist ? ((Playlist) item).title : item).equals(text)) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				AppHost.idle(1000);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Writes a saved playlist of type 0 or 1 holding the files. */
	static File plist(String title, int type, File... files) throws IOException {
		StringBuilder text = new StringBuilder(type + "\n");
		for (File file : files) {
			text.append("L\t").append(file.getPath()).append('\n');
		}
		return plist(title, text.toString());
	}

	static File plist(String title, String text) throws IOException {
		File plist = new File(AppSettings.appDataDir, "playlist/" + title + ".plist");
		plist.getParentFile().mkdirs();
		Files.write(plist.toPath(), text.getBytes());
		return plist;
	}

	/** Whether the file holds exactly the text (playlists are written on their own thread). */
	static boolean holds(File file, String text) {
		try {
			return text.equals(new String(Files.readAllBytes(file.toPath())));
		} catch (IOException e) {
			return false;
		}
	}

	/** Opens the overlay from the toolbar, swipes to the playlists page and opens one. */
	PlaylistSlide openPlaylist(String title) {
		click(R.id.toolbar_playlist);
		mate.sidePanel.pager.setCurrentItem(0);
		pick(mate.sidePanel.playlistList, title);
		return mate.sidePanel;
	}

	static final String WATCH = "http://www.youtube.com/watch?v=abcdefghijk";

	/** Serves a watch page with a 720p and a 360p stream. */
	void servePage(String title) {
		servePage("abcdefghijk", title, "22", "18");
	}

	/** Serves the watch page of the video with streams of the formats (22 is hd.mp4, others sd.mp4). */
	void servePage(String id, String title, String... formats) {
		StringBuilder map = new StringBuilder();
		for (String itag : formats) {
			map.append(map.length() == 0 ? "" : ",").append("itag=").append(itag)
					.append("&url=http%3A%2F%2Fmedia.test%2F").append("22".equals(itag) ? "hd" : "sd").append(".mp4");
		}
		server.put("http://www.youtube.com/watch?v=" + id, "<script>var c = {\"title\": \"" + title
				+ "\", \"fmt_list\": \"22/1280x720,18/640x360\", \"url_encoded_fmt_stream_map\": \"" + map + "\"};</script>");
	}

	/** Shares the link with the app and waits for the resolution dialog. */
	Dialog share(String link) {
		deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link));
		waitFor(() -> mate.mediaActionHandler.dialog != null);
		return mate.mediaActionHandler.dialog;
	}

	Dialog share() {
		return share(WATCH);
	}

	/** Picks the resolution row starting with the text, then the grid action. */
	void resolution(String row, long action) {
		Dialog dialog = mate.mediaActionHandler.dialog;
		if (row != null) {
			ListView list = dialog.findViewById(R.id.list_list);
			int i = 0;
			while (!list.getAdapter().getItem(i).toString().startsWith(row)) {
				i++;
			}
			shadowOf(list).performItemClick(i);
		}
		GridView grid = dialog.findViewById(R.id.dlg_resolution_grid);
		int i = 0;
		while (grid.getAdapter().getItemId(i) != action) {
			i++;
		}
		shadowOf(grid).performItemClick(i);
		AppHost.idle(500);
	}

	ShadowMediaPlayer media() {
		return players.get(players.size() - 1);
	}

	boolean plays(String source) {
		return !players.isEmpty() && media().getDataSource().equals(DataSource.toDataSource(source))
				&& mate.mediaPlayerManager.isPlaying();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	void click(int id) {
		View v = mate.findViewById(id);
		if (v == null) {
			v = mate.mediaPlayerManager.playerView.findViewById(id);
		}
		v.performClick();
		AppHost.idle(500);
	}

	@Override
	protected void after() {
		// ends the player's progress thread, which polls while something plays
		if (mate != null && mate.downloadService != null) {
			mate.downloadService.player.shutdown();
			// a download still running would post into the next test
			mate.downloadService.cancelAll();
			// A task still queued never starts, so only the started ones are waited for; one that
			// the queue's worker was starting as the queue was cleared starts a moment later.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> t instanceof DownloadTask && ((DownloadTask) t).service == mate.downloadService));
		}
		server.close();
		ShadowMediaPlayer.setCreateListener(null);
	}
}
