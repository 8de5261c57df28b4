package zendenia.tubemate.slide;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import zendenia.tubemate.AnalyticsTracker;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.Playlist;
import zendenia.tubemate.downloads.PlaylistItem;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.util.AppUtils;

import java.util.ArrayList;

public class TubeMate$MediaPlayerManager extends BroadcastReceiver implements View.OnClickListener, PlayerEventListener {

	final TubeMate activity;
	VideoPlayer player;
	
	private SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;


	RelativeLayout videoLayer;
	RelativeLayout playerLayout;
	RelativeLayout minLayout;
	LinearLayout buttonLayer;
	private RelativeLayout videoViewRoot;
	View playerView;
	SeekBar seekBar = null;
	View videoProgress;
	View videoText;
	ImageView pauseButton;
	ImageView lockButton;
	boolean autoRotate;
	
	ProgressBar progressBar;
	ImageView playButton;
	ImageView playButton2;
	private ImageView nextButton;
	private ImageView prevButton;
	private ImageView expandButton;
	ImageView repeatButton;
	TextView titleView;
	TextView durationView;
	TextView currentTimeView;

	int pressCount;
	int pendingStatus;
	Runnable longPressTask;
	
	int titlePaddingLeft;
	Playlist playlist;
	
	int seekPosition;
	final protected int[] repeatIcons = new int[] {
			R.drawable.ic_media_repeat_off,
			R.drawable.ic_media_repeat_all,
			R.drawable.ic_media_repeat_one,
			R.drawable.ic_media_repeat_suffle
	};
	private int repeatMode;
	private SoundPool soundPool;
	private int beepSoundId;

	@SuppressLint("InlinedApi")
	public TubeMate$MediaPlayerManager(TubeMate act) {
		activity = act;
		
		videoLayer = (RelativeLayout)activity.findViewById(R.id.main_layer_videoview);
		playerLayout = (RelativeLayout)activity.findViewById(R.id.main_player_layout_video);
		minLayout = (RelativeLayout)activity.findViewById(R.id.main_player_layout_min);
		
		videoViewRoot = (RelativeLayout)activity.layoutInflater.inflate(R.layout.main_videoview, null);
		videoLayer.addView(videoViewRoot);
		videoLayer.setVisibility(View.GONE);
		surfaceView = (SurfaceView)videoViewRoot.findViewById(R.id.main_videoview_surface);
		videoProgress = videoViewRoot.findViewById(R.id.video_view_progress_bar);
		pauseButton = (ImageView)videoViewRoot.findViewById(R.id.video_view_pause);
		videoText = videoViewRoot.findViewById(R.id.video_view_text);
		lockButton = (ImageView)videoViewRoot.findViewById(R.id.video_view_screen_lock);
        surfaceHolder = surfaceView.getHolder();
        
		playerView = activity.layoutInflater.inflate(R.layout.main_player, null);
		seekBar = (SeekBar)playerView.findViewById(R.id.main_player_seekbar);
		seekBar.setOnSeekBarChangeListener(seekListener);		
		buttonLayer = (LinearLayout)playerView.findViewById(R.id.main_player_layer_buttons);
		
		progressBar = (ProgressBar)playerView.findViewById(R.id.main_player_prog);
		playButton = (ImageView)playerView.findViewById(R.id.main_player_btn_play);
		playButton2 = (ImageView)playerView.findViewById(R.id.main_player_btn_play2);
		nextButton = (ImageView)playerView.findViewById(R.id.main_player_btn_next);
		prevButton = (ImageView)playerView.findViewById(R.id.main_player_btn_prev);
		expandButton = (ImageView)playerView.findViewById(R.id.main_player_btn_expand);
		repeatButton = (ImageView)playerView.findViewById(R.id.main_player_btn_repeat);
		titleView = (TextView)playerView.findViewById(R.id.main_player_tv_title);
		titlePaddingLeft = titleView.getPaddingLeft();
		durationView = (TextView)playerView.findViewById(R.id.main_player_tv_duration);
		currentTimeView = (TextView)playerView.findViewById(R.id.main_player_tv_curr);
		playButton.setOnClickListener(this);
		playButton2.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		((ImageView)playerView.findViewById(R.id.main_player_btn_rew)).setOnClickListener(this);
		((ImageView)playerView.findViewById(R.id.main_player_btn_ff)).setOnClickListener(this);
		
		expandButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		lockButton.setOnClickListener(this);
		playerView.setOnClickListener(this);
		
		repeatMode = activity.prefs.getInt("l_p.rep", 0);
		// The stored value indexes repeatIcons, so it has to stay within 0 to 3.
		repeatButton.setImageResource(repeatIcons[repeatMode]);
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beepSoundId = soundPool.load(activity.getApplicationContext(), R.raw.beep, 1);
		videoLayer.setOnTouchListener(new ControlsTouchListener(this));
		((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(
				new CallStateListener(this), PhoneStateListener.LISTEN_CALL_STATE);
		// A failed registration is only logged and construction goes on.
		try {
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			// Bluetooth headset actions changed at API 13; onReceive picks the matching state
			// extra by the same test.
			if (Build.VERSION.SDK_INT < 13) {
				iFilter.addAction("android.bluetooth.headset.action.STATE_CHANGED");
			} else {
				iFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
				iFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
			}
			iFilter.addAction("android.bluetooth.headset.action.AUDIO_STATE_CHANGED");
			// High priority so this receiver is reached early for ordered broadcasts.
			iFilter.setPriority(100000);
			activity.registerReceiver(this, iFilter);
		} catch (Exception e) {
			AppUtils.logError(e);
		}
		// True means locked to landscape; the lock button shows the rotate icon when it is off.
		autoRotate = activity.prefs.getBoolean("pref_scr_land", true);
		if (!autoRotate) {
			lockButton.setImageResource(R.drawable.ic_screen_rotate);
		}
	}
	
	public final void playBeep(int volume) {
		// The argument goes into the loop slot, so 0 plays the beep once, 1 twice and 2 three
		// times, at half speed. The pool holds one stream, so beeps never overlap.
		soundPool.play(beepSoundId, 0.2f, 0.2f, 100000000, volume, 0.5f);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive after the activity is destroyed are dropped.
		if (activity.destroyed)
			return;
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only key-down events act, so each press is handled once.
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				int keyCode = keyEvent.getKeyCode();
				// With no player or an empty playlist the media buttons are given up rather than
				// handled.
				if (player != null && player.playlist.items.size() != 0)
					handleKeyEvent(keyCode, keyEvent);
				else 
					MediaButtonIntentReceiver.unregisterMediaButton(activity);
			}
		} else {
			// connection state of the headset; 0 means it was disconnected
			int status = action.equals(Intent.ACTION_HEADSET_PLUG) ? 
					intent.getExtras().getInt("state") : 
				action.equals(Build.VERSION.SDK_INT < 13 ? "android.bluetooth.headset.action.STATE_CHANGED" : "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED") ? 
						intent.getExtras().getInt(Build.VERSION.SDK_INT < 13 ? "android.bluetooth.headset.extra.STATE" : "android.bluetooth.profile.extra.STATE") :
				(action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) ?
						intent.getExtras().getInt("android.bluetooth.profile.extra.STATE") : 
				(action.equals("android.bluetooth.headset.extra.AUDIO_STATE")) ? intent.getIntExtra("android.bluetooth.headset.extra.AUDIO_STATE", -2) : -2;
			// Only a state of 0 pauses; unmatched actions fall through as -2 and are ignored.
			if (status == 0)
				if (player != null && player.isActive())
					pause();		
		}
	}
	
	public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (player != null && player.playlist.items.size() != 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
        		if (longPressTask != null) {
        			// A repeated (held) event sets the count to 1 instead of adding to it.
        			if (event.getRepeatCount() > 0)
        				pressCount = 1;
        			else
        				pressCount++;
        			return true;
        		}
        		// The first hook press starts a one-second window; presses that arrive while
        		// longPressTask is set only change pressCount.
        		longPressTask = new PlaybackStateTask(this);
        		activity.handler.postDelayed(longPressTask, 1000);
        		return true;
	        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	        case KeyEvent.KEYCODE_MEDIA_PLAY:
	        case KeyEvent.KEYCODE_MEDIA_PAUSE:
	        	playBeep(0);
	            if (player != null && player.isPlaying())
					pause();
	            else {
	            	// The display is set up before play so the video layer is shown when resuming
	            	// from a button.
	            	setDisplayMode(player.playlist.mode);
	            	play();
	            }
	            return true;
	        case KeyEvent.KEYCODE_MEDIA_NEXT:
	        	playBeep(1);
	        	if (player != null) {
	        		playBeep(1);
	        		pauseButton.setVisibility(View.GONE);
	            	setDisplayMode(player.playlist.mode);
	        		player.skip(1);
	        	}
	        	return true;
	        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
	        	playBeep(2);
	        	if (player != null) {
	        		playBeep(2);
	        		pauseButton.setVisibility(View.GONE);
	            	setDisplayMode(player.playlist.mode);
	        		player.skip(-1);
	        	}
	        	return true;
	        default:
	            return false;
	        }
		}
		return false;
    }

	/**
	 * Every view field is nulled, so view-touching methods must not run after this.
	 */
	public final void release() {
		MediaButtonIntentReceiver.unregisterMediaButton(activity);
		activity.unregisterReceiver(this);
		controlsShown = false;
		surfaceCallback = null;
		surfaceView = null;
		videoViewRoot = null;
		videoLayer = null;
		videoProgress = null;
		videoText = null;
		pauseButton = null;
		lockButton = null;
		minLayout = null;
		playerLayout = null;
		buttonLayer = null;
		playerView = null;
		seekBar  = null;
		progressBar = null;
		playButton = null;
		nextButton = null;
		prevButton = null;
		expandButton = null;
		titleView = null;
		durationView = null;
		currentTimeView = null;
		player = null;
		progressThread = null;
		soundPool.release();
	}
	
	public final void releasePlayer() {
		if (player == null)
			return;
		// Any failure during shutdown is swallowed so teardown always finishes.
		try {
			if (player.isPlaying()) 
				stopVideo();
			player.shutdown();
			// Detaching the callback stops surface events from reaching this manager through the
			// old player.
			player.surfaceHolder.removeCallback(surfaceCallback);
			player.surfaceHolder = null;
		} catch (Exception e) {}
	}
	
	public final void playItem(int mode, DownloadItem item) {
		Playlist playlist = new Playlist(null, mode);
		playlist.add(new PlaylistItem(item));
		postPlaylist(playlist, 0, -1);
	}
	
	public final void playList(int mode, ArrayList list, int q) {
		Playlist playlist = new Playlist(null, mode);
		// Every element must be a VideoInfo or the loop throws ClassCastException.
		for (VideoInfo v : (ArrayList<VideoInfo>) list)
			playlist.add(new PlaylistItem(v, q));
		postPlaylist(playlist, 0, -1);
	}
	
	/**
	 * Playback always starts on the UI thread, whatever thread calls this.
	 */
	public final void postPlaylist(final Playlist playlist, final int pos, final int playerState) {
		activity.runOnUiThread(new PlaybackStarter(this, playerState, playlist, pos));
	}
	
	Runnable hideRunnable;

	private void scheduleHide(long delay) {
		hideRunnable = new ControlsHideTask(this);
		activity.handler.postDelayed(hideRunnable, delay);
	}

	final void play() {
		if (player == null) 
			return;
		if (isVideoVisible()) {
			setKeepScreenOn(true);
			scheduleHide(3000L);
		}
		// startPlayback runs only once per player; later calls just resume the UI state.
		if (player.started == false)
			player.startPlayback();
		playButton.setImageResource(R.drawable.ic_media_pause);
		pauseButton.setVisibility(View.GONE);
		startProgressThread();
		// Media buttons are claimed again on every play.
		MediaButtonIntentReceiver.registerMediaButton(activity, this);
	}

	final void pause() {
		setKeepScreenOn(false);
		if (player.isPlaying())
			player.pause();
		playButton.setImageResource(R.drawable.ic_media_play);
		pauseButton.setVisibility(View.VISIBLE);
	}
	
	private Thread progressThread = null;
	protected boolean suspended = false;
	
	public final void stopVideo() {
		setKeepScreenOn(false);
		if (player != null) {
			if (player.isActive()) {
				player.stopPlayback();
				if (activity.downloadService != null)
					activity.downloadService.notifier.update();
			}
			player.cleanUp();
		}
		dismissPlayer();
	}
	
	public final void pausePlayer() {
		// Suspends only while the video layer is on screen; the small player keeps playing.
		if (isVideoVisible()) {
			player.suspendVideo();
			pause();
		}
	}
	
	public final boolean isVideoVisible() {
		return videoLayer.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.destroyed || player == null)
			return;
		switch (v.getId()) {
		case R.id.main_player_btn_play:
		case R.id.main_player_btn_play2:
		case R.id.video_view_pause:
			if (player.isPlaying())
				pause();
			else
				play();
			return;

		case R.id.main_player_tv_title:
			// The title toggles controls only in the small player.
			if (isVideoVisible() == false) {
		       	if (buttonLayer.getVisibility() == View.GONE)
		       		showControls();
		       	else
		       		hideControls();
			}
			return;
			
		case R.id.main_player_btn_prev:
			pauseButton.setVisibility(View.GONE);
    		player.skip(-1);
			return;
			
		case R.id.main_player_btn_next:
			pauseButton.setVisibility(View.GONE);
    		player.skip(1);
			return;
			
		case R.id.main_player_btn_rew:
			player.seekBy(-10);
			return;
			
		case R.id.main_player_btn_ff:
			player.seekBy(10);
			return;

		case R.id.main_player_btn_expand:
			activity.sidePanel.toggle();
			return;
			
		case R.id.video_view_screen_lock:
			// Toggles between locked landscape and free rotation and saves the choice.
			if (autoRotate) {
				autoRotate = false;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				lockButton.setImageResource(R.drawable.ic_screen_rotate);
			} else {
				autoRotate = true;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				lockButton.setImageResource(R.drawable.ic_screen_lock_land);
			}
			activity.prefs.edit().putBoolean("pref_scr_land", autoRotate).commit();
			return;
		case R.id.main_player_btn_repeat:
			// Cycles through the four icons: 3 wraps back to 0.
			repeatMode = (repeatMode + 1) % 4;
			if (player != null)
				player.setRepeatMode(repeatMode);
			repeatButton.setImageResource(repeatIcons[repeatMode]);
			try {
        		activity.prefs.edit().putInt("l_p.rep", repeatMode).commit();
			} catch(Exception e) {
			}
			return;

		default:
			break;
		}
	}
	
	public final void attachPlayer(VideoPlayer p) {
		player = p;
		p.setRepeatMode(repeatMode);
		p.setListener(this);
	}
	
	private SeekProgressListener seekListener = new SeekProgressListener(this);

	private Animation showAnimation;
	Animation hideAnimation;
	
	@Override
	public final void onValue(int value) {
		// View changes are posted to the UI thread.
		activity.runOnUiThread(new PlaybackButtonUpdater(this, value));
	}
	
	/**
	 * Fits the video inside the window and keeps its aspect ratio. A 640x480 video in a 1920x1080
	 * window: 3 > 2.25, so it becomes 1440x1080; a 1280x534 video: 1.5 < 2.02, so it becomes
	 * 1920x800. Unknown sizes are treated as 640x360.
	 */
	protected final boolean adjustVideoSize() {
		boolean force = true;
		if (player != null && isVideoVisible() && player.isPlaying()) {
			float videoWidth = player.videoWidth();
			float videoHeight = player.videoHeight();
			if (videoWidth == 0 || videoHeight == 0) {
				videoWidth = 640; videoHeight = 360;
			}
			DisplayMetrics dimensions = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dimensions);
			int windowWidth = dimensions.widthPixels;
			int windowHeight = dimensions.heightPixels;
			float videoProportion = (float) videoWidth / (float) videoHeight;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			if ((float)windowWidth / videoWidth > (float)windowHeight / videoHeight) {
				lp.width = (int)(videoProportion * (float)windowHeight);
				lp.height = windowHeight;
			} else {
				lp.width = windowWidth;
				lp.height = (int)(windowWidth / videoProportion);
			}
			surfaceView.setLayoutParams(lp);
			return force;
		}
		// Returns false when nothing was resized.
		return !force;
	}
	
	SurfaceCallback surfaceCallback = new SurfaceCallback(this);

	/**
	 * A terminated thread cannot be restarted, so a new one is created; a live one is reused so
	 * only one poller runs.
	 */
	final void startProgressThread() {
		if (progressThread == null || progressThread.getState() == Thread.State.TERMINATED) {
			progressThread = new ProgressPollThread(this);
			progressThread.start();
		}
	}

	final void setDisplayMode(int mode) {
		startProgressThread();
		// mode 1 plays the video on screen, other modes use the small player bar
		if (mode == 1) {
			activity.adManager.setFullScreen(true);
			// The layout switch happens only on the first change to video mode; later calls just
			// keep the screen on.
			if (videoLayer.getVisibility() == View.GONE) {
				pauseButton.setVisibility(View.GONE);
				ViewGroup.LayoutParams lp = videoViewRoot.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				videoViewRoot.setLayoutParams(lp);
				videoLayer.setVisibility(View.VISIBLE);
				// playerView is detached from the small layout so showControls can attach it to
				// the player layout.
				minLayout.removeView(playerView);
				lockButton.setVisibility(View.VISIBLE);
				showControls();
				scheduleHide(3000L);
				progressBar.setVisibility(View.GONE);
				if (AppSettings.autoCheckEnabled) AnalyticsTracker.logError("showVideo", (String) null);
			}
			setKeepScreenOn(true);
		} else {
			showControls();
		}
	}

	/**
	 * Full-screen and keep-screen-on are set and cleared together.
	 */
	private void setKeepScreenOn(boolean screenOn) {
		if (screenOn) {
			Window win = activity.getWindow();
			win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			Window win = activity.getWindow();
			win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	boolean controlsShown;

	protected final void dismissPlayer() {
		// release() nulls videoLayer, so this returns quietly afterwards.
		if (videoLayer == null)
			return;
		// Video mode tears down the full-screen layer; a playing bar only hides its controls;
		// otherwise the bar animates away.
		if (videoLayer.getVisibility() == View.VISIBLE) {
			videoLayer.setVisibility(View.GONE);
			activity.adManager.setLayerVisibility(0);
			lockButton.setVisibility(View.GONE);
			playerLayout.removeView(playerView);
			controlsShown = false;
			setKeepScreenOn(false);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (player != null && player.isActive()) {
			hideControls();
		} else {
			if (!controlsShown)
				return;
			if (hideAnimation == null)
				loadAnimations();
			ViewGroup mLayout = playerLayout.getChildCount() != 0 ? playerLayout : minLayout;
			hideAnimation.setAnimationListener(new HideAnimationListener(this));
			mLayout.startAnimation(hideAnimation);
			controlsShown = false;
		}
		// Only a hint to the runtime to collect.
		System.gc();
	}

	private void loadAnimations() {
		hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.showout_bottom);
		showAnimation = AnimationUtils.loadAnimation(activity, R.anim.showup_bottom);
	}

	boolean hideInProgress = false;

	protected final void hideControls() {
		// hideInProgress keeps a second call from restarting the hide animation; showControls
		// clears it.
		if (playerLayout.getChildCount() != 0 && !hideInProgress) {
			if (hideAnimation == null)
				loadAnimations();
			hideAnimation.setAnimationListener(new ShowAnimationListener(this));
			hideInProgress = true;
			playerLayout.startAnimation(hideAnimation);
		}
	}

	private void showControls() {
		progressBar.setVisibility(View.GONE);
		playButton2.setVisibility(View.GONE);
		titleView.setPadding(titlePaddingLeft, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
		seekBar.setVisibility(View.VISIBLE);
		buttonLayer.setVisibility(View.VISIBLE);
		repeatButton.setVisibility(View.VISIBLE);
		durationView.setVisibility(View.VISIBLE);
		currentTimeView.setVisibility(View.VISIBLE);
		// A view can have only one parent, so it is removed here before addView.
		minLayout.removeView(playerView);
		// Already attached means controls are showing; the show animation is not replayed.
		if (playerLayout.getChildCount() != 0)
			return;
		playerLayout.addView(playerView);
		if (showAnimation == null)
			loadAnimations();
		playerLayout.startAnimation(showAnimation);
		controlsShown = true;
		hideInProgress = false;
	}

	ProgressUpdater stateListener = new ProgressUpdater(this);

	@Override
	public final void onRange(int duration, int currTime) {
		// an empty range moves the player by the pending offset, first 0 and then 1
		if (duration == 0 || currTime == 0) {
			// A second empty range in a row skips forward one item; the first skips by 0, and any
			// non-empty range resets the offset to 0.
			player.skip(seekPosition);
			seekPosition = 1;
		} else {
			seekPosition = 0;
		}
	}
	
}
