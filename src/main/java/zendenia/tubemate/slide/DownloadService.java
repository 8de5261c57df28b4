package zendenia.tubemate.slide;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import zendenia.download.Downloader;
import zendenia.file.FileUtils;
import zendenia.media.MediaInfoStore;
import zendenia.media.ThumbnailFiles;
import zendenia.tubemate.AnalyticsTracker;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.EntryComparator;
import zendenia.tubemate.downloads.FileInfoDatabase;
import zendenia.tubemate.downloads.Playlist;
import zendenia.tubemate.downloads.PlaylistItem;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.format.VideoResolver;
import zendenia.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the download list and its database, runs the download queue, posts the notifications,
 * keeps the playlists and owns the media player, so downloads and playback go on while no activity
 * is bound.
 *
 * The list returned by getItems() is shared with the activity's adapter. While a listener is
 * attached, entries are added and removed only through its item events (1 insert at the top,
 * 3 remove), which the adapter applies to this same list; the adapter may also hold its ad entry
 * (kind -2) in it.
 */
public final class DownloadService extends Service {
	SharedPreferences prefs;
	Handler handler;
	DownloadQueue queue;
	DownloadNotifier notifier;
	AnalyticsTracker reporter;
	ItemEventListener itemListener;
	/** callbacks of tasks waiting for post-processing, by item kind */
	final Map<Integer, TaskCallback> pendingCallbacks = new ConcurrentHashMap<Integer, TaskCallback>();
	/** items waiting for post-processing; their kinds are kept in post.inf */
	final ArrayList<DownloadItem> postJobs = new ArrayList<DownloadItem>();
	long[] timestamps;
	/** the bound activity, null after unbind */
	TubeMate client;
	long savedVolume;
	int[] volumeStats;
	ArrayList suspendedItems;
	boolean speedInBytes = false;
	VideoPlayer player;

	private FileInfoDatabase database;
	private ArrayList<DownloadItem> items;
	/** the activity's resolver, null while none is bound */
	VideoResolver linkResolver;
	private ConnectivityReceiver connectivityReceiver;
	private DelayedStopThread stopThread;
	private ServiceBinder binder;
	/** playlist 0 of loadPlaylists(): the queue, never saved */
	private Playlist queuePlaylist;
	/** items found by prepareItems, stored by saveItems */
	private ArrayList<DownloadItem> scannedItems = new ArrayList<DownloadItem>();

	/**
	 * A size for display: "512 B", "12.3 KB", "12.3 MB", "1.23 GB".
	 */
	public static String formatSize(long size) {
		if (size < 1024L) {
			return String.format("%d B", size);
		}
		if (size < 1024L * 1024L) {
			return String.format("%.1f KB", size / 1024.0);
		}
		if (size < 1024L * 1024L * 1024L) {
			return String.format("%.1f MB", size / (1024.0 * 1024.0));
		}
		return String.format("%.2f GB", size / (1024.0 * 1024.0 * 1024.0));
	}

	/**
	 * A frame of the item's own file as thumbnail (saved at its thumbnail path), else the default
	 * picture.
	 */
	public static void setDefaultThumbnail(TubeMate mate, ImageView view, DownloadItem item) {
		Bitmap bitmap = ThumbnailFiles.loadBitmap(mate, item.getFullPath(), item.getThumbnailPath());
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(R.drawable.ic_menu_play_default);
		}
	}

	/**
	 * Deletes the item's caption file, <folder>/<base name>.smi.
	 */
	public static void deleteCaption(DownloadItem item) {
		captionFile(item).delete();
	}

	private static File captionFile(DownloadItem item) {
		return new File(String.format("%s/%s.smi", item.folder, item.getBaseName()));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new Handler(Looper.getMainLooper());
		database = new FileInfoDatabase(this);
		queue = new DownloadQueue(this);
		notifier = new DownloadNotifier(this);
		reporter = AnalyticsTracker.getInstance();
		binder = new ServiceBinder(this);
		player = new VideoPlayer(this);
		player.setListener(new ServiceEventListener(this));
		queuePlaylist = new Playlist(getString(R.string.w_playlist), 1);

		connectivityReceiver = new ConnectivityReceiver(this);
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		items = database.loadAll();
		readPostJobs();
		for (DownloadItem item : items) {
			readState(item);
		}
		try {
			DownloadItem.sortMode = Integer.parseInt(prefs.getString("pref_sort", String.valueOf(DownloadItem.sortMode)));
		} catch (Exception e) {
		}
		Collections.sort(items, new EntryComparator());
	}

	/**
	 * Adds the items whose kinds post.inf lists (one per line) to postJobs.
	 */
	private void readPostJobs() {
		File file = new File(String.format("%s/post.inf", AppSettings.appDataDir));
		if (!file.exists()) {
			return;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				try {
					DownloadItem item = getItem(Integer.parseInt(line.trim()));
					if (item != null && !postJobs.contains(item)) {
						postJobs.add(item);
					}
				} catch (NumberFormatException e) {
				}
			}
		} catch (IOException e) {
			AppUtils.logError(e);
		} finally {
			try { if (reader != null) reader.close(); } catch (IOException e) {}
		}
	}

	/**
	 * Sets the item's downloaded size, state (1 complete, 2 stopped, 8 waiting for
	 * post-processing) and caption flag from the disk.
	 */
	private void readState(DownloadItem item) {
		item.downloadedBytes = getFileLength(item);
		if (postJobs.contains(item)) {
			item.state = 8;
		} else if (item.totalBytes != 0L && item.downloadedBytes == item.totalBytes) {
			item.state = 1;
		} else {
			item.state = 2;
		}
		item.hasCaptions = captionFile(item).exists();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		client = null;
		stopThread = new DelayedStopThread(this);
		stopThread.start();
		return false;
	}

	@Override
	public void onDestroy() {
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
		}
		handler.removeCallbacksAndMessages(connectivityReceiver);
		for (DownloadTask task : new ArrayList<DownloadTask>(queue.allTasks)) {
			notifier.cancel(task.taskId);
		}
		for (DownloadItem item : new ArrayList<DownloadItem>(postJobs)) {
			notifier.cancel(item.kind);
		}
		notifier.clear();
		if (player != null) {
			player.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * A client has bound: a pending delayed stop is called off.
	 */
	final void onClientConnected() {
		if (stopThread != null) {
			stopThread.interrupt();
			stopThread = null;
		}
	}

	/**
	 * With no activity, the player's events come back to the service.
	 */
	final void setActivity(TubeMate mate) {
		client = mate;
		if (mate == null && player != null) {
			player.setListener(new ServiceEventListener(this));
		}
	}

	final void setLinkResolver(VideoResolver resolver) {
		linkResolver = resolver;
	}

	/**
	 * Detaches the item listener; the list is then changed directly.
	 */
	final void cleanup() {
		itemListener = null;
	}

	final void addListener(TubeMate mate) {
		itemListener = mate;
	}

	final ArrayList<DownloadItem> getItems() {
		return items;
	}

	/**
	 * The listed item with this kind, or null.
	 */
	final DownloadItem getItem(int kind) {
		for (int i = 0; i < items.size(); i++) {
			DownloadItem item = items.get(i);
			if (item != null && item.kind == kind && kind != -2) {
				return item;
			}
		}
		return null;
	}

	final DownloadTask getTask(int taskId) {
		return queue.getTask(taskId);
	}

	/**
	 * Adds the item to the list: through event 1 while a listener is attached, else directly.
	 */
	private void addToList(DownloadItem item) {
		if (itemListener != null) {
			itemListener.onItemEvent(1, item, null);
		} else {
			items.add(0, item);
		}
	}

	/**
	 * A kind above every stored and listed one.
	 */
	private int nextKind() {
		int kind = database.queryMaxId();
		for (int i = 0; i < items.size(); i++) {
			DownloadItem item = items.get(i);
			if (item != null && item.kind > kind) {
				kind = item.kind;
			}
		}
		return kind + 1;
	}

	/**
	 * Media files in folder (and its visible subfolders when recursive) that are not listed yet.
	 */
	private void scanFolder(File folder, boolean recursive, ArrayList<DownloadItem> found) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		VisibleDirectoryFilter directories = new VisibleDirectoryFilter(this);
		for (File file : files) {
			if (file.isDirectory()) {
				if (recursive && directories.accept(file)) {
					scanFolder(file, true, found);
				}
				continue;
			}
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			if (AppUtils.isVideoFile(name) || (dot != -1 && DownloadItem.isAudioExtension(name.substring(dot + 1)))) {
				DownloadItem item = new DownloadItem(file.getAbsolutePath());
				if (!items.contains(item) && !found.contains(item)) {
					found.add(item);
				}
			}
		}
	}

	/**
	 * First-run scan: lists the media files already in the video and mp3 folders.
	 */
	final void prepareItems() {
		ArrayList<DownloadItem> found = new ArrayList<DownloadItem>();
		scanFolder(new File(prefs.getString("pref_folder", AppSettings.storageRoot + "/Video")), true, found);
		scanFolder(new File(prefs.getString("pref_storage_mp3_", AppSettings.storageRoot + "/mp3")), true, found);
		int kind = nextKind();
		for (DownloadItem item : found) {
			item.loadFromFile(kind++, new File(item.getFullPath()));
			item.state = 1;
			item.hasCaptions = captionFile(item).exists();
			addToList(item);
			scannedItems.add(item);
		}
	}

	/**
	 * Stores the items prepareItems found in the database.
	 */
	final void saveItems() {
		for (DownloadItem item : scannedItems) {
			database.insert(item);
		}
		scannedItems.clear();
	}

	/**
	 * Adds the media files of a folder to the list and the database, those of its visible
	 * subfolders too when recursive.
	 */
	final void saveList(String path, boolean recursive) {
		ArrayList<DownloadItem> found = new ArrayList<DownloadItem>();
		scanFolder(new File(path), recursive, found);
		int kind = nextKind();
		for (DownloadItem item : found) {
			item.loadFromFile(kind++, new File(item.getFullPath()));
			item.state = 1;
			item.hasCaptions = captionFile(item).exists();
			database.insert(item);
			addToList(item);
		}
	}

	/**
	 * A new item for the video in the given quality, saved at path. It is listed once enqueued.
	 */
	final DownloadItem addDownload(VideoInfo video, String path, int quality) {
		return new DownloadItem(video, path, quality);
	}

	/**
	 * Queues the download of item; the service starts itself so it outlives its clients.
	 */
	final void enqueue(VideoInfo video, DownloadItem item) {
		try {
			startService(new Intent(this, DownloadService.class));
		} catch (Exception e) {
			AppUtils.logError(e);
		}
		queue.enqueue(new DownloadTask(this, Downloader.create(2), video, item));
	}

	/**
	 * Returns the listed item with the same path, or lists item as new: a new kind, the current
	 * date, a database row and event 1. With replace, a listed item takes over the sizes, state
	 * and date of item (a file made again in the same place).
	 */
	final DownloadItem registerItem(DownloadItem item, boolean replace) {
		int index = items.indexOf(item);
		if (index != -1) {
			DownloadItem listed = items.get(index);
			if (replace && listed != item) {
				listed.totalBytes = item.totalBytes;
				listed.downloadedBytes = item.downloadedBytes;
				listed.state = item.state;
				listed.dateText = item.dateText;
				saveItem(listed);
				if (itemListener != null) {
					itemListener.onItemEvent(5, null, null);
				}
			}
			return listed;
		}
		item.kind = nextKind();
		item.setDateText(System.currentTimeMillis());
		database.insert(item);
		addToList(item);
		return item;
	}

	/**
	 * Stores the item's total size.
	 */
	final void saveItem(DownloadItem item) {
		database.updateField(item, 2);
	}

	/**
	 * Marks the item complete: state 1, saved, dropped from the post-processing jobs, a completed
	 * notification, a media scan, then onComplete on the task's callback (fromTask) or on the
	 * callback left waiting for post-processing (from the converter).
	 */
	final void finishItem(DownloadItem item, boolean fromTask, TaskCallback callback) {
		item.state = 1;
		item.statusText = null;
		saveItem(item);
		if (postJobs.remove(item)) {
			new PostInfoWriter(this).start();
		}
		notifier.update(item, getString(R.string.w_completed), false);
		MediaInfoStore.scanFile(this, item.getFullPath());
		TaskCallback pending = pendingCallbacks.remove(item.kind);
		if (!fromTask) {
			callback = pending;
		}
		if (callback != null) {
			callback.onComplete();
		}
	}

	/**
	 * The item now waits for post-processing: kept in postJobs and post.inf, shown with its status
	 * text.
	 */
	final void updateItem(DownloadItem item) {
		if (!postJobs.contains(item)) {
			postJobs.add(item);
		}
		new PostInfoWriter(this).start();
		notifier.update(item, item.statusText, true);
	}

	final void setItemMessage(DownloadItem item, String message) {
		item.statusText = message;
		handler.post(new DownloadStatusTask(this, item, message));
	}

	/**
	 * Takes the task out of the queue, and its notification too when cancelNotification is set.
	 */
	final void removeTask(int taskId, boolean cancelNotification) {
		DownloadTask probe = new DownloadTask(this, taskId);
		queue.pendingTasks.remove(probe);
		queue.runningTasks.remove(probe);
		queue.allTasks.remove(probe);
		if (cancelNotification) {
			notifier.cancel(taskId);
		}
	}

	/**
	 * Stops the task, takes it out of the queue and removes its notification.
	 */
	final void stopTask(int taskId) {
		DownloadTask task = queue.getTask(taskId);
		if (task != null) {
			task.active = false;
		}
		removeTask(taskId, true);
	}

	/**
	 * The item's length on disk. For a quality with separate audio, whose file stays empty until
	 * post-processing, the video and audio parts (.m4v + .m4a) count.
	 */
	final long getFileLength(DownloadItem item) {
		long length = new File(item.getFullPath()).length();
		int[] format = VideoResolver.findFormat(item.quality);
		if (length == 0L && format != null && format[4] > 0) {
			String base = String.format("%s/%s", item.folder, item.getBaseName());
			length = new File(String.format("%s.%s", base, getString(R.string.ext_m4v))).length()
					+ new File(String.format("%s.%s", base, getString(R.string.ext_m4a))).length();
		}
		return length;
	}

	final boolean isDownloading() {
		for (DownloadTask task : new ArrayList<DownloadTask>(queue.allTasks)) {
			if (task.active) {
				return true;
			}
		}
		return false;
	}

	final void pause(DownloadItem item) {
		DownloadTask task = getTask(item.kind);
		if (task != null) {
			task.active = false;
		}
	}

	/**
	 * Stops every active task and returns their items, for resumeAll.
	 */
	final ArrayList suspendAll() {
		ArrayList<DownloadItem> suspended = new ArrayList<DownloadItem>();
		for (DownloadTask task : new ArrayList<DownloadTask>(queue.allTasks)) {
			if (task.active) {
				task.active = false;
				suspended.add(task.item);
			}
		}
		return suspended;
	}

	final void cancelAll() {
		queue.clearAll();
	}

	/**
	 * Resolves the items' videos again and downloads each on from where it stopped. Needs the
	 * activity's resolver.
	 */
	final void resumeAll(ArrayList list) {
		if (linkResolver == null || list == null || list.size() == 0) {
			return;
		}
		VideoInfo videos = new VideoInfo();
		videos.entries = new ArrayList<VideoInfo>();
		for (DownloadItem item : (ArrayList<DownloadItem>) list) {
			VideoInfo video = new VideoInfo(item.type, item.url);
			video.title = item.fileName;
			videos.entries.add(video);
		}
		linkResolver.resolveAsync(3, videos, new DownloadResultListener(this, list));
	}

	/**
	 * Removes the item from the list now unless its files are deleted too; the cleanup thread does
	 * the rest (and the removal after deleting).
	 */
	final void delete(DownloadItem item, boolean deleteFiles) {
		if (!deleteFiles) {
			removeItem(item);
		}
		new DownloadCleanupThread(this, item, deleteFiles).start();
	}

	/**
	 * Deletes the item's row and takes it out of the list (event 3 while a listener is attached).
	 */
	final void removeItem(DownloadItem item) {
		database.deleteById(item.kind);
		if (itemListener != null) {
			itemListener.onItemEvent(3, item, null);
		} else {
			items.remove(item);
		}
	}

	/**
	 * Drops a job waiting for post-processing.
	 */
	final void stopDownload(DownloadItem item) {
		pendingCallbacks.remove(item.kind);
		if (postJobs.remove(item)) {
			new PostInfoWriter(this).start();
		}
	}

	/**
	 * Gives the item's file a new base name; the extension stays.
	 */
	final void rename(DownloadItem item, String name) {
		String fileName = item.fileName.lastIndexOf('.') != -1 ? String.format("%s.%s", name, item.getExtension()) : name;
		moveFile(item, item.folder, fileName);
	}

	/**
	 * Moves the item's file into folder; a null folder (the chooser was cancelled) leaves it.
	 */
	final void moveItem(DownloadItem item, String folder) {
		if (folder != null) {
			moveFile(item, folder, item.fileName);
		}
	}

	/**
	 * Moves or renames the file with its caption and thumbnail, then stores the new path and
	 * redraws the list.
	 */
	private void moveFile(DownloadItem item, String folder, String fileName) {
		File from = new File(item.getFullPath());
		File to = FileUtils.prepareFile(String.format("%s/%s", folder, fileName));
		if (from.equals(to)) {
			return;
		}
		File caption = captionFile(item);
		String thumbnail = item.getThumbnailPath();
		try {
			moveFile(from, to);
		} catch (IOException e) {
			AppUtils.logError(e);
			if (client != null) {
				client.showMessageText(String.format("%s: %s", getString(R.string.w_error), e.getLocalizedMessage()));
			}
			return;
		}
		item.setFilePath(to.getAbsolutePath());
		try {
			if (caption.exists()) {
				moveFile(caption, captionFile(item));
			}
			if (!thumbnail.equals(item.getThumbnailPath())) {
				new File(thumbnail).renameTo(new File(item.getThumbnailPath()));
			}
		} catch (IOException e) {
			AppUtils.logError(e);
		}
		database.updateField(item, 1);
		notifyListChanged();
	}

	/**
	 * Renames, or copies and deletes when the target is on another file system.
	 */
	private static void moveFile(File from, File to) throws IOException {
		if (from.renameTo(to)) {
			return;
		}
		InputStream in = new BufferedInputStream(new FileInputStream(from));
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(to));
			byte[] buffer = new byte[Downloader.bufferSize];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
		from.delete();
	}

	/**
	 * Reads the sizes, states and caption flags of the items not being downloaded again from the
	 * disk.
	 */
	final void refreshList() {
		for (int i = 0; i < items.size(); i++) {
			DownloadItem item = items.get(i);
			if (item == null || item.kind == -2 || item.state == 4) {
				continue;
			}
			readState(item);
			item.statusText = null;
		}
	}

	/**
	 * Redraws the bound activity's list.
	 */
	final void notifyListChanged() {
		TubeMate mate = client;
		if (mate != null) {
			mate.postListUpdate();
		}
	}

	/**
	 * Stops the service when no activity is bound and nothing is downloaded or played.
	 */
	final void stopIfIdle() {
		if (client == null && !isDownloading() && (player == null || !player.isActive())) {
			saveState();
			stopSelf();
		}
	}

	/**
	 * Writes post.inf now.
	 */
	final void saveState() {
		new PostInfoWriter(this).run();
	}

	/**
	 * Throws unless the file exists and can be written, before its tags are rewritten.
	 */
	final void prepareFile(File file) throws IOException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		if (!file.canWrite()) {
			throw new IOException(String.format("%s (read-only)", file.getPath()));
		}
	}

	/**
	 * How to convert to MP3, with [PATH] replaced by path.
	 */
	final String getConvertMessage(String path) {
		return getString(R.string.mp3conv_howto).replace("[PATH]", path);
	}

	private static File playlistFile(String title) {
		return new File(String.format("%s/playlist/%s.plist", AppSettings.appDataDir, FileUtils.sanitizeFileName(title)));
	}

	/**
	 * The queue (index 0, never saved), then the playlists stored in appDataDir/playlist as
	 * PlaylistWriter writes them: the type on the first line, then "S\tsite\tvid\ttitle\tfmt[\turl]"
	 * per remote song and "L\t<path>" per file.
	 */
	final ArrayList<Playlist> loadPlaylists() {
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		playlists.add(queuePlaylist);
		File[] files = new File(String.format("%s/playlist", AppSettings.appDataDir)).listFiles(new PlistFilenameFilter(this));
		if (files == null) {
			return playlists;
		}
		Arrays.sort(files);
		for (File file : files) {
			String title = file.getName().substring(0, file.getName().length() - ".plist".length());
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				Playlist playlist = new Playlist(title, Integer.parseInt(reader.readLine().trim()));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] fields = line.split("\t");
					if ("S".equals(fields[0]) && fields.length >= 5) {
						VideoInfo video = new VideoInfo(Integer.parseInt(fields[1]), fields[2], fields[3], fields.length > 5 ? fields[5] : null);
						playlist.addSong(new PlaylistItem(video, Integer.parseInt(fields[4])));
					} else if ("L".equals(fields[0]) && fields.length >= 2) {
						DownloadItem item = new DownloadItem(fields[1]);
						int index = items.indexOf(item);
						playlist.addSong(new PlaylistItem(index != -1 ? items.get(index) : item));
					}
				}
				playlists.add(playlist);
			} catch (Exception e) {
				AppUtils.logError(e);
			} finally {
				try { if (reader != null) reader.close(); } catch (IOException e) {}
			}
		}
		return playlists;
	}

	/**
	 * Writes the playlist to its file (not the queue).
	 */
	final void savePlaylist(Playlist playlist) {
		if (playlist != queuePlaylist) {
			new PlaylistWriter(this, playlist).start();
		}
	}

	final void renamePlaylist(Playlist playlist, String title) {
		playlistFile(playlist.title).renameTo(playlistFile(title));
	}

	final void deletePlaylist(Playlist playlist) {
		playlistFile(playlist.title).delete();
	}
}
