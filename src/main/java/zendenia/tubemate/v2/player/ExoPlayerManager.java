/*
 * Plays a list of video streams in a SimpleExoPlayerView. setStreams picks one video URL per
 * VideoInfo, with an optional matching audio URL, and setSources stores them and shows the
 * controls. preparePlayer then builds the player lazily and hands it one source per stream.
 * releasePlayer saves the window index and, when allowed, the position, so a rebuilt player can
 * resume there. Lifecycle calls release and rebuild the player at onPause/onResume or at
 * onStop/onStart, chosen by r.a. While sources are prepared, headset, network and call events
 * pause playback, and a VolumeObserver keeps the volume bar in step with the music stream.
 */
package zendenia.tubemate.v2.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.c_2;
import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.e.d;
import com.google.android.exoplayer2.e.h;
import com.google.android.exoplayer2.e.m;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.g.g;
import com.google.android.exoplayer2.h.f;
import com.google.android.exoplayer2.h.j;
import com.google.android.exoplayer2.h.l;
import com.google.android.exoplayer2.h.n;
import com.google.android.exoplayer2.i.r;
import com.google.android.exoplayer2.p;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import zendenia.tubemate.model.VideoFormat;
import zendenia.tubemate.model.VideoInfo;
import zendenia.tubemate.util.ItagHelper;
import zendenia.tubemate.slide.R;
import zendenia.tubemate.v2.NetworkReceiver;

import java.io.IOException;
import java.util.ArrayList;

import valrolin.ui.VerticalSeekBar;

public class ExoPlayerManager extends BroadcastReceiver implements View.OnClickListener, e_2.a_2,
        com.google.android.exoplayer2.ui.a_2.c, com.google.android.exoplayer2.ui.b {

    /**
     * Static, so every manager, player and data source factory built here shares this one
     * instance.
     */
    private static final j bandwidthMeter = new j();

    /**
     * onReady fires each time preparePlayer hands sources to the player. onStopped fires from
     * stopPlayback, which also runs when the state callback reports 4.
     */
    public interface PlaybackListener{
        void onReady();

        void onStopped();
    }

    private final static String KEY_SCREEN_LOCK = "pref_scr_land";

    public p player;
    private f.a_2 dataSourceFactory;
    private d.a_2 loadErrorListener;
    private com.google.android.exoplayer2.g.c trackSelector;

    private final Activity activity;
    private final SharedPreferences preferences;
    private final SimpleExoPlayerView playerView;
    private final ViewGroup controlsContainer;
    private final View progressBar;
    private TextView titleView;
    private ImageView muteButton, lockButton;
    private VerticalSeekBar volumeBar;
    /**
     * Kept index-parallel to the player's windows, so the title lookup in a(m, g) can use the
     * window index directly. onStop sets it to null, which stops title updates until setStreams
     * runs again.
     */
    private ArrayList<VideoInfo> streams;
    private final PlaybackListener listener;
    private boolean landscapeLock;
    private VolumeObserver volumeObserver;

    private Handler handler = new Handler();
    private IntentFilter headsetFilter;
    private NetworkReceiver networkReceiver;
    private PhoneStateListener phoneStateListener;
    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new VolumeSeekListener();

    /**
     * Last state passed to a(boolean, int). onReceive pauses only while this is 3.
     */
    private int playbackState;

    /**
     * setStreams builds both arrays with equal length. A null audioUris[i] means the video at i is
     * played alone. preparePlayer indexes audioUris with video indexes, so audioUris must be at
     * least as long.
     */
    private Uri[] videoUris, audioUris;
    /**
     * True when new sources are set or a new player is built. Cleared once sources are handed
     * over, or by the error callback.
     */
    private boolean needsPrepare;
    /**
     * When true, a rebuilt player is moved to windowIndex/resumePosition and prepared with both
     * flags false. setSources resets it, and the timeline callback recomputes it.
     */
    private boolean keepPosition;

    /**
     * Scratch object reused for every timeline window lookup in releasePlayer and a(q, Object).
     */
    private q.b window;
    private int windowIndex;
    private long resumePosition;

    /**
     * Only builds the receivers here. They are registered later, in preparePlayer, once sources
     * are handed over.
     */
    public ExoPlayerManager(Activity activity, ViewGroup controlsContainer, SimpleExoPlayerView playerView,
                            PlaybackListener listener) {
        this.activity = activity;
        this.playerView = playerView;
        this.controlsContainer = controlsContainer;
        this.listener = listener;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        playerView.setControllerVisibilityListener(this);
        playerView.setPlaybackExtraControlHandler(this);
        progressBar = playerView.findViewById(R.id.exoview_progress_bar);
        progressBar.setOnClickListener(this);

        window = new q.b();

        initReceivers();
    }

    /**
     * Sets up the extra controls in the given view and hides four unused ones. Repeated calls
     * unregister the previous VolumeObserver first, so only one stays registered.
     */
    @Override
    public void a(ViewGroup view) {
        lockButton = (ImageView) view.findViewById(R.id.player_screen_lock);
        lockButton.setOnClickListener(this);
        landscapeLock = preferences.getBoolean(KEY_SCREEN_LOCK, true);
        if(!landscapeLock) lockButton.setImageResource(R.drawable.ic_screen_rotate);
        // We don't use these
        view.findViewById(R.id.player_play_sub).setVisibility(View.GONE);
        view.findViewById(R.id.player_progress).setVisibility(View.GONE);
        view.findViewById(R.id.player_repeat).setVisibility(View.GONE);
        view.findViewById(R.id.player_list).setVisibility(View.GONE);
        // Show video title
        titleView = (TextView) view.findViewById(R.id.player_title);
        // Init volume input
        muteButton = (ImageView) view.findViewById(R.id.player_mute);
        muteButton.setOnClickListener(this);
        // muteButton must be assigned before this point, because the VolumeObserver constructor
        // sets its icon.
        if(volumeObserver != null) volumeObserver.unregisterObserver();
        volumeObserver = new VolumeObserver();
        volumeObserver.registerObserver();
        volumeBar = (VerticalSeekBar) view.findViewById(R.id.player_volume);
        volumeBar.setOnSeekBarChangeListener(volumeChangeListener);
        volumeBar.setProgress(volumeObserver.getVolumePercent());
    }

    /**
     * Reads a user-agent string from a throwaway WebView, destroyed at once, and passes it with
     * the meter to both layers. With false, both layers get a null meter.
     */
    private f.a_2 createDataSourceFactory(boolean useBandwidthMeter) {
        j bandwidthMeter = useBandwidthMeter ? ExoPlayerManager.bandwidthMeter : null;

        WebView webView = new WebView(activity);
        String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();

        return new l(activity, bandwidthMeter, new n(userAgent, bandwidthMeter));
    }

    /**
     * Each VideoInfo adds at most one source. Example: with three items and the second having none
     * of the itags, videoList ends at size 2 and streams holds the first and third, matching
     * windows 0 and 1.
     */
    public void setStreams(ArrayList<VideoInfo> list, int precedence){
        // Only the streams that add a source are kept, so window indexes match streams.
        streams = new ArrayList<>();

        final ArrayList<Uri> videoList = new ArrayList<>();
        final ArrayList<Uri> audioList = new ArrayList<>();

        // The caller's itag is tried first, then the fixed fallbacks in order. The first one the
        // stream has wins.
        final int[] precedences = new int[] {precedence, 18, 134, 36, 133, 160};

        for (VideoInfo videoInfo : list) {
            collectUris(videoInfo, videoList, audioList, precedences);
            // videoList grew during this item's collectUris call, so the item gained a window.
            if (videoList.size() > streams.size()) streams.add(videoInfo);
        }

        Uri[] videoUris = new Uri[videoList.size()];
        final Uri[] audioUris = new Uri[audioList.size()];

        videoList.toArray(videoUris);
        audioList.toArray(audioUris);

        setSources(videoUris, audioUris);
    }

    /**
     * Adds exactly one video entry and one audio entry, or neither. The audio is the URL for
     * ItagHelper.getAudioItag(t), falling back to itag 140, or null when that gives 0 or neither
     * format exists.
     */
    private void collectUris(VideoInfo streamInfo, ArrayList<Uri> videos, ArrayList<Uri> audios, int[] prec){
        for(int t : prec) {
            final VideoFormat vf = streamInfo.getFormat(t);

            if(vf == null)
                continue;

            videos.add(Uri.parse(vf.url));

            int tag = ItagHelper.getAudioItag(t);
            if(tag != 0){
                VideoFormat af = streamInfo.getFormat(tag);
                if(af == null)
                    af = streamInfo.getFormat(140);
                if(af != null){
                    audios.add(Uri.parse(af.url));
                    // Both this return and the later break end the scan after the first itag
                    // found, so later itags are never added.
                    return;
                }
            }
            audios.add(null);

            break;
        }
    }

    /**
     * Fresh sources always start from the beginning, since keepPosition is cleared. needsPrepare
     * forces the new URIs onto an already existing player too. The requested orientation follows
     * landscapeLock.
     */
    public void setSources(Uri[] videoUris, Uri[] audioUris){

        keepPosition = false;
        controlsContainer.setVisibility(View.VISIBLE);
        playerView.a.setVisibility(View.VISIBLE);
        playerView.requestFocus();

        if(landscapeLock)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        this.videoUris = videoUris;
        this.audioUris = audioUris;

        needsPrepare = true;
        preparePlayer(true);
    }

    /**
     * Precondition: setSources has stored videoUris and audioUris. When player is null, builds a
     * new player, restores the saved window/position if keepPosition is set, and forces a prepare.
     * Sources are rebuilt only when needsPrepare is set. Otherwise only playWhenReady is passed
     * on.
     */
    private void preparePlayer(boolean playWhenReady) {
        if(player == null){
            j bandwidthMeter = ExoPlayerManager.bandwidthMeter;
            com.google.android.exoplayer2.g.a_2.a_3 videoTrackSelectionFactory =
                    new com.google.android.exoplayer2.g.a_2.a_3(bandwidthMeter);
            trackSelector = new com.google.android.exoplayer2.g.c(videoTrackSelectionFactory);
            player = f_2.a(activity, trackSelector, new c_2());
            playerView.setPlayer(player);

            // keepPosition is true here only on a rebuild after releasePlayer, with no setSources
            // in between.
            if((keepPosition)){
                // -9223372036854775807L marks an unknown position
                if(resumePosition == -9223372036854775807L)
                    player.a(windowIndex);
                else
                    player.a(windowIndex, resumePosition);
            }

            player.a(this);

            dataSourceFactory = createDataSourceFactory(bandwidthMeter != null);

            // Load errors reported through this listener are ignored.
            loadErrorListener = new d.a_2() {
                @Override
                public void a(IOException e) {
                }
            };

            // A new player has no sources yet, so the stored URIs must be handed over even when
            // the caller did not ask.
            needsPrepare = true;
        }
        player.a(playWhenReady);
        if(needsPrepare){
            // ADD SOURCES
            final ArrayList<com.google.android.exoplayer2.e.f> mediaSources = new ArrayList<>();
            // Pairs entry i of both arrays. A non-null audio URI is wrapped with its video in h,
            // and a null one leaves the video source alone.
            for(int i = 0; i < videoUris.length; i++){
                d videoSource = new d(videoUris[i], dataSourceFactory, new com.google.android.exoplayer2.c.c_2(), handler, loadErrorListener);
                if(audioUris[i] != null){
                    d audioSource = new d(audioUris[i], dataSourceFactory, new com.google.android.exoplayer2.c.c_2(), handler, loadErrorListener);
                    mediaSources.add(new h(videoSource, audioSource));
                }
                else mediaSources.add(videoSource);
            }
            com.google.android.exoplayer2.e.f mediaSource;
            // One source is passed as is. Two or more are wrapped together in e.b, in stream
            // order.
            if(mediaSources.size() == 1){
                mediaSource = mediaSources.get(0);
            }
            else{
                com.google.android.exoplayer2.e.f[] m = new com.google.android.exoplayer2.e.f[mediaSources.size()];
                mediaSources.toArray(m);
                mediaSource = new com.google.android.exoplayer2.e.b(m);
            }
            // Both flags are true for fresh sources and false when resuming a saved window and
            // position.
            player.a(mediaSource, !keepPosition, !keepPosition);
            needsPrepare = false;
            if(listener != null) listener.onReady();
            // Paired with unregisterReceivers in releasePlayer, so the listeners are active only
            // while a player holds sources.
            registerReceivers();
        }
    }

    /**
     * No-op without a player. The window index is always saved. The position is saved only if the
     * timeline is non-empty and the window's d flag is set; otherwise the unknown marker makes
     * preparePlayer restore only the window. Clearing player makes the next preparePlayer build a
     * new one.
     */
    public void releasePlayer(){
        if (player != null) {
            windowIndex = player.g();
            resumePosition = -9223372036854775807L;
            q timeline = player.e();
            if (!timeline.a() && timeline.a(windowIndex, window).d) {
                resumePosition = player.i();
            }
            player.k();
            player.c();
            player = null;
            trackSelector = null;
            loadErrorListener = null;

            unregisterReceivers();

            valrolin.util.ScreenUtils.keepScreenOn(activity, false);
        }
    }

    /**
     * Hiding the controls makes isControlsVisible false. From then on, every lifecycle method
     * returns early until setSources shows the controls again.
     */
    public void stopPlayback(){
        releasePlayer();
        controlsContainer.setVisibility(View.GONE);
        playerView.a.setVisibility(View.GONE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if(listener != null) listener.onStopped();
    }

    /**
     * Precondition: player is non-null. Passes false to the same call that preparePlayer feeds
     * with playWhenReady.
     */
    public void pausePlayback(){
        player.a(false);
    }

    public boolean isControlsVisible(){
        return controlsContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Re-registers the volume observer even when the controls are hidden. Example: with r.a of 24,
     * onStart rebuilds and onStop releases; with r.a of 23, onResume rebuilds and onPause
     * releases.
     */
    public void onStart(){
        if(volumeObserver != null) volumeObserver.registerObserver();
        if(!(isControlsVisible())) return;
        if(r.a > 23){
            preparePlayer(false);
        }
    }

    /**
     * Above 23, this still rebuilds when no player exists, with playWhenReady false.
     */
    public void onResume(){
        if(!(isControlsVisible())) return;
        if(r.a <= 23 || player == null){
            preparePlayer(false);
        }
    }

    public void onPause(){
        if(!(isControlsVisible())) return;
        if(r.a <= 23){
            releasePlayer();
        }
    }

    /**
     * Clearing streams stops title updates. A rebuilt player still plays the stored URIs.
     */
    public void onStop(){
        if(isControlsVisible() && r.a > 23){
            releasePlayer();
        }
        if(volumeObserver != null) volumeObserver.unregisterObserver();
        streams = null;
    }

    /**
     * GONE hides the navigation and status bars in sticky immersive mode, VISIBLE restores them,
     * and any other value changes nothing.
     */
    @Override
    public void a(int visibility) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            if(visibility == View.VISIBLE)
                playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            else if(visibility == View.GONE)
                playerView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * keepPosition becomes true when the timeline is non-empty and its last window's e flag is
     * false. If the lookup throws, the exception is logged and keepPosition keeps its value.
     */
    @Override
    public void a(q timeline, Object manifest) {
        try{
            keepPosition = !(timeline.a()
                    || timeline.a(timeline.b() - 1, window).e);
        }catch(Exception ex){
            valrolin.util.Logger.logException(ex);
        }
    }

    /**
     * player.f() is used as an index into streams, which is valid only while streams matches the
     * windows built by setStreams.
     */
    @Override
    public void a(m trackGroups, g trackSelections) {
        if(player != null && streams != null){
            final int currentItem = player.f();
            titleView.setText(streams.get(currentItem).title);
        }
    }

    @Override
    public void a(boolean isLoading) {
        return;
    }

    /**
     * Each state change is logged and stored. The screen stays on only while the state is 3 and
     * playWhenReady is true. Reaching 4 runs stopPlayback, which releases the player and notifies
     * the listener.
     */
    @Override
    public void a(boolean playWhenReady, int playbackState) {
        valrolin.util.Logger.logFormat("%d", playbackState);
        this.playbackState = playbackState;
        // 3: ready, 2: buffering, 4: ended
        if(playbackState == 3){
            progressBar.setVisibility(View.GONE);
            valrolin.util.ScreenUtils.keepScreenOn(activity, playWhenReady);
        }
        else if(playbackState == 2){
            progressBar.setVisibility(View.VISIBLE);
            valrolin.util.ScreenUtils.keepScreenOn(activity, false);
        }
        else if(playbackState == 4){
            stopPlayback();
        }
    }



    /**
     * Clearing needsPrepare means the next preparePlayer on the same player only passes
     * playWhenReady and does not resend the sources.
     */
    @Override
    public void a(d_2 error) {
        needsPrepare = false;
    }

    @Override
    public void a() {
        return;
    }

    /**
     * The lock button toggles between landscape and unspecified orientation, swaps the icon and
     * saves the choice synchronously with commit. The mute button delegates to the VolumeObserver.
     */
    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.player_screen_lock:
                if(landscapeLock){
                    landscapeLock = false;
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    lockButton.setImageResource(R.drawable.ic_screen_rotate);
                }
                else{
                    landscapeLock = true;
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    lockButton.setImageResource(R.drawable.ic_screen_lock_land);
                }
                final SharedPreferences.Editor se = preferences.edit();
                se.putBoolean(KEY_SCREEN_LOCK, landscapeLock);
                se.commit();
                break;
            case R.id.player_mute:
                volumeObserver.toggleMute();
                break;
        }
    }

    /**
     * Also fires when the observer calls setProgress. That value equals currentVolume, so
     * setVolumePercent skips writing it back.
     */
    private class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == volumeBar) volumeObserver.setVolumePercent(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Tracks the music stream volume as a 0–100 percent value, driving the mute icon and the
     * volume bar.
     */
    public class VolumeObserver extends ContentObserver {

        /**
         * currentVolume is a percent. A savedVolume of -1 means no mute by toggleMute is pending.
         */
        int currentVolume = 0;
        int savedVolume = -1;

        private AudioManager audioManager;

        public VolumeObserver() {
            super(handler);
            audioManager = (AudioManager)(activity.getSystemService(Context.AUDIO_SERVICE));
            currentVolume = getVolumePercent();
            muteButton.setImageResource(
                    (currentVolume == 0) ? R.drawable.ic_volume_off_white_24dp
                            : R.drawable.ic_volume_up_white_24dp
            );
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        /**
         * Posted to the handler. The icon switches to off at 0, and back to on only when the
         * volume leaves 0.
         */
        @Override
        public void onChange(boolean selfChange) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final int newVolume = getVolumePercent();
                    if (newVolume == 0) muteButton.setImageResource(R.drawable.ic_volume_off_white_24dp);
                    else if (currentVolume == 0) muteButton.setImageResource(R.drawable.ic_volume_up_white_24dp);
                    currentVolume = newVolume;
                    volumeBar.setProgress(currentVolume);
                }
            });
        }

        public void registerObserver() {
            // Any change under Settings.System, including children, triggers a refresh, not only
            // volume changes. A registration already made is dropped first, so each change is
            // reported once.
            unregisterObserver();
            activity.getApplicationContext().getContentResolver()
                    .registerContentObserver(Settings.System.CONTENT_URI, true, this);
        }

        public void unregisterObserver() {
            activity.getApplicationContext().getContentResolver().unregisterContentObserver(this);
        }

        /**
         * Example: max 15, current 7 gives 100·7/15 = 46.67, which rounds to 47.
         */
        public int getVolumePercent() {
            final int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            final int curr = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            return Math.round(100f * curr / max);
        }

        /**
         * Example: 47% with max 15 gives 15·0.47 = 7.05, which rounds to step 7. Flag 0 shows no
         * system volume UI.
         */
        public void setVolumePercent(int percent) {
            if (percent != currentVolume) {
                final int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int newVal = Math.round(max * percent / 100f);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVal, 0);
            }
        }

        /**
         * The first press saves the percent and sets 0, and the next press restores it and clears
         * the save. When the volume is already 0 with nothing saved, the raw step is set to 1 and
         * savedVolume stays -1.
         */
        public void toggleMute() {
            if (savedVolume == -1) {
                if (currentVolume != 0) {
                    savedVolume = currentVolume;
                    setVolumePercent(0);
                }
                // already silent: raise the stream to its lowest step
                else audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
            }
            else {
                setVolumePercent(savedVolume);
                savedVolume = -1;
            }
        }
    }

    /**
     * The headset filter uses older Bluetooth actions below HONEYCOMB_MR2 and profile actions from
     * it up. A network change to any value other than 1, a lost network or a ringing call pauses
     * playback. The ringing handler catches exceptions because pausePlayback needs a player.
     */
    private void initReceivers(){
        headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.addAction("android.bluetooth.headset.action.AUDIO_STATE_CHANGED");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) headsetFilter.addAction("android.bluetooth.headset.action.STATE_CHANGED");
        else {
            headsetFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            headsetFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        }

        headsetFilter.setPriority(100000);

        networkReceiver = new NetworkReceiver(activity, new NetworkReceiver.Listener() {
            @Override
            public void onNetworkChanged(int from, int to) {
                if(to != 1){
                    pausePlayback();
                }
            }

            @Override
            public void onNetworkLost() {
                pausePlayback();
            }
        });

        phoneStateListener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber){
                switch(state){
                    case TelephonyManager.CALL_STATE_RINGING:
                        try{
                            pausePlayback();
                        }catch(Exception ex){
                            valrolin.util.Logger.logException(ex);
                        }
                        break;
                    default:
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
    }

    /**
     * Each registration is tried on its own, so one failure does not skip the rest. This object
     * itself is the headset receiver.
     */
    private void registerReceivers(){
        try{
            activity.registerReceiver(this, headsetFilter);
        }catch(Exception ex){
            valrolin.util.Logger.logException(ex);
        }

        networkReceiver.register(activity);

        try{
            ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(
                    phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }catch(Exception ex){
            valrolin.util.Logger.logException(ex);
        }
    }

    /**
     * Exceptions are swallowed, so calling this while nothing is registered does no harm.
     */
    private void unregisterReceivers(){
        try{
            activity.unregisterReceiver(this);
        }catch(Exception ex){}

        networkReceiver.unregister(activity);

        try{
            ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(
                    phoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
        }catch(Exception ex){}
    }

    /**
     * state stays -2 unless the action matches, and its extra key follows the same Build split as
     * the filter. Example: a wired ACTION_HEADSET_PLUG with state 0, arriving while the state is
     * 3, pauses playback.
     */
    @Override
    public void onReceive(Context context, Intent intent){
        final String action = intent.getAction();
        int state = -2;
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) state = intent.getExtras().getInt("state");
        else if(action.equals(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 ? "android.bluetooth.headset.action.STATE_CHANGED" :
                "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) state = intent.getExtras().getInt(
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 ? "android.bluetooth.headset.extra.STATE" : "android.bluetooth.profile.extra.STATE");
        else if(action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) state = intent.getExtras().getInt("android.bluetooth.profile.extra.STATE");
        else if(action.equals("android.bluetooth.headset.action.AUDIO_STATE_CHANGED")) state = intent.getIntExtra("android.bluetooth.headset.extra.AUDIO_STATE", -2);
        // The headset state current at registration comes as a sticky broadcast; only a change pauses.
        if(state == 0 && !isInitialStickyBroadcast()){
            // 3: ready
            if(playbackState == 3) pausePlayback();
        }
    }
}
