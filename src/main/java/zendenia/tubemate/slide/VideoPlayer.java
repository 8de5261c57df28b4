package zendenia.tubemate.slide;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import zendenia.tubemate.downloads.ImageItem;
import zendenia.tubemate.downloads.Playlist;
import zendenia.tubemate.downloads.PlaylistItem;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.format.ResolveCallback;
import zendenia.tubemate.format.VideoResolver;
import zendenia.util.AppUtils;

import java.util.Random;

/**
 * Plays the items of a Playlist one after another through MediaPlayer and reports to its
 * listener: onValue 1 when an item starts loading, 2 when it plays, 3 when paused, 0 when stopped
 * and 10 when the list has ended; onRange(duration, position) when an item has completed, or
 * (0, 0) when it failed, which leaves the choice of the next item to the listener.
 */
final class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PLAYING = 2;
	private static final int STATE_PAUSED = 3;

	private final Context context;
	private final Handler handler;
	private final Random random = new Random();
	private MediaPlayer mediaPlayer;
	private IndexCallback listener;
	private int state = STATE_IDLE;
	/** Position of the item in playlist.songs. */
	private int index;
	/** 0 off, 1 repeat all, 2 repeat one, 3 shuffle, as MediaPlayerManager's repeat button. */
	private int repeatMode;
	private int bufferPercentage;
	/** Position kept by suspendVideo, -1 when none. */
	private int suspendedPosition = -1;
	/** Failed items in a row; once every item of the list has failed the list ends. */
	private int failures;
	/** Counts open calls, so a resolve that finishes after another open is dropped. */
	private int generation;

	/** The list being played; its type is the mode played (0 audio, 1 video). */
	Playlist playlist;
	/** The title of the current item. */
	String title;
	/** True while playback has been started and not paused or stopped since. */
	boolean started;
	/** The surface the video is shown on, handed over by SurfaceCallback. */
	SurfaceHolder displayHolder;

	VideoPlayer(Context context) {
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper());
		this.playlist = new Playlist(null, 0);
	}

	final void setListener(IndexCallback listener) {
		this.listener = listener;
	}

	final void setRepeatMode(int mode) {
		repeatMode = mode;
	}

	/**
	 * Starts item pos of list in the given mode (1 shows the video on displayHolder). A remote item
	 * without a stream URL, as restored from a saved playlist, is resolved first.
	 */
	final void open(Playlist list, int pos, int mode) {
		releaseMediaPlayer();
		if (list.songs != playlist.songs)
			failures = 0;
		playlist = new Playlist(list.title, list.songs, mode);
		if (pos < 0 || pos >= playlist.songs.size()) {
			stopPlayback();
			return;
		}
		index = pos;
		suspendedPosition = -1;
		final int request = ++generation;
		final PlaylistItem item = playlist.songs.get(pos);
		title = item.getTitle();
		state = STATE_PREPARING;
		if (listener != null)
			listener.onValue(1);
		if (item.type == PlaylistItem.TYPE_LOCAL) {
			startMediaPlayer(item.video.getFullPath(), mode, true);
		} else if (item.mediaUrl != null) {
			startMediaPlayer(item.mediaUrl, mode, false);
		} else {
			VideoResolver resolver = context instanceof DownloadService ? ((DownloadService) context).linkResolver : null;
			if (resolver == null || item.source == null) {
				reportFailure();
				return;
			}
			resolver.resolveAsync(0, item.source, new ResolveCallback() {
				@Override
				public void onResult(int id, final VideoInfo info, final int resultCode, Exception ex) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (request != generation)
								return;
							ImageItem format = resultCode == 0 && info != null ? info.findFormat(item.index) : null;
							if (format == null || format.title == null) {
								reportFailure();
								return;
							}
							item.mediaUrl = format.title;
							startMediaPlayer(item.mediaUrl, playlist.type, false);
						}
					});
				}

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onStatus(String status) {
				}

				@Override
				public boolean isCancelled() {
					return request != generation;
				}
			});
		}
	}

	private void startMediaPlayer(String source, int mode, boolean local) {
		bufferPercentage = local ? 100 : 0;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setDataSource(source);
			if (mode == 1)
				mediaPlayer.setDisplay(displayHolder);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			AppUtils.logError(e);
			releaseMediaPlayer();
			reportFailure();
		}
	}

	/**
	 * Posted, so a list whose items fail at once is not walked through recursively.
	 */
	private void reportFailure() {
		state = STATE_IDLE;
		started = false;
		failures++;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (failures > playlist.songs.size() + 1)
					listener.onValue(10);
				else
					listener.onRange(0, 0);
			}
		});
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		if (mp != mediaPlayer || state != STATE_PREPARING)
			return;
		failures = 0;
		mp.start();
		state = STATE_PLAYING;
		started = true;
		if (listener != null)
			listener.onValue(2);
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		if (mp != mediaPlayer)
			return;
		int duration = mp.getDuration();
		int position = mp.getCurrentPosition();
		state = STATE_IDLE;
		started = false;
		// (0, 0) would read as a failure, so a position reported as 0 at the end counts as the end.
		if (listener != null)
			listener.onRange(duration, position != 0 ? position : duration);
		int size = playlist.songs.size();
		int next;
		switch (repeatMode) {
		case 1:
			next = (index + 1) % size;
			break;
		case 2:
			next = index;
			break;
		case 3:
			next = random.nextInt(size);
			break;
		default:
			next = index + 1;
			break;
		}
		if (next < size) {
			open(playlist, next, playlist.type);
		} else {
			releaseMediaPlayer();
			if (listener != null)
				listener.onValue(10);
		}
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp != mediaPlayer)
			return true;
		releaseMediaPlayer();
		reportFailure();
		return true;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercentage = percent;
	}

	/**
	 * Resumes a paused item, going back to the position kept by suspendVideo, or opens the current
	 * item again when nothing is loaded.
	 */
	final void startPlayback() {
		if (state == STATE_PAUSED) {
			if (playlist.type == 1 && displayHolder != null)
				mediaPlayer.setDisplay(displayHolder);
			if (suspendedPosition >= 0)
				mediaPlayer.seekTo(suspendedPosition);
			suspendedPosition = -1;
			mediaPlayer.start();
			state = STATE_PLAYING;
			started = true;
			if (listener != null)
				listener.onValue(2);
		} else if (state == STATE_IDLE && playlist.songs.size() != 0) {
			open(playlist, index, playlist.type);
		}
	}

	final void pause() {
		if (state == STATE_PLAYING) {
			mediaPlayer.pause();
			state = STATE_PAUSED;
		}
		started = false;
		if (listener != null)
			listener.onValue(3);
	}

	final void stopPlayback() {
		if (state == STATE_PLAYING || state == STATE_PAUSED)
			mediaPlayer.stop();
		generation++;
		state = STATE_IDLE;
		started = false;
		if (listener != null)
			listener.onValue(0);
	}

	/**
	 * Releases the MediaPlayer and keeps the list, so startPlayback can open the item again.
	 */
	final void cleanUp() {
		generation++;
		releaseMediaPlayer();
	}

	/**
	 * Stops and releases without telling the listener; the object can play again afterwards.
	 */
	final void shutdown() {
		if (state == STATE_PLAYING || state == STATE_PAUSED)
			mediaPlayer.stop();
		generation++;
		releaseMediaPlayer();
	}

	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
			}
			mediaPlayer = null;
		}
		state = STATE_IDLE;
		started = false;
	}

	/**
	 * Remembers the position, so startPlayback goes on from there once the surface is back.
	 */
	final void suspendVideo() {
		if (state == STATE_PLAYING || state == STATE_PAUSED)
			suspendedPosition = mediaPlayer.getCurrentPosition();
	}

	final boolean isActive() {
		return state != STATE_IDLE;
	}

	final boolean isPlaying() {
		try {
			return state == STATE_PLAYING && mediaPlayer != null && mediaPlayer.isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Opens the item delta places away. Past the end the list wraps in repeat-all mode and ends
	 * otherwise; shuffle picks any item; before the start the first item plays again.
	 */
	final void skip(int delta) {
		int size = playlist.songs.size();
		if (size == 0)
			return;
		int next = index + delta;
		if (repeatMode == 3 && delta != 0)
			next = random.nextInt(size);
		else if (next < 0)
			next = repeatMode == 1 ? size - 1 : 0;
		else if (next >= size) {
			if (repeatMode != 1) {
				releaseMediaPlayer();
				if (listener != null)
					listener.onValue(10);
				return;
			}
			next = 0;
		}
		open(playlist, next, playlist.type);
	}

	final void seekBy(int seconds) {
		int duration = getDuration();
		int position = getCurrentPosition() + seconds * 1000;
		if (duration > 0)
			position = Math.min(position, duration);
		seekTo(Math.max(0, position));
	}

	final void seekTo(int millis) {
		if (state == STATE_PLAYING || state == STATE_PAUSED)
			mediaPlayer.seekTo(millis);
	}

	final int getDuration() {
		return state == STATE_PLAYING || state == STATE_PAUSED ? mediaPlayer.getDuration() : 0;
	}

	final int getCurrentPosition() {
		return state == STATE_PLAYING || state == STATE_PAUSED ? mediaPlayer.getCurrentPosition() : 0;
	}

	final int getBufferPercentage() {
		return bufferPercentage;
	}

	final int videoWidth() {
		return state == STATE_PLAYING || state == STATE_PAUSED ? mediaPlayer.getVideoWidth() : 0;
	}

	final int videoHeight() {
		return state == STATE_PLAYING || state == STATE_PAUSED ? mediaPlayer.getVideoHeight() : 0;
	}
}
