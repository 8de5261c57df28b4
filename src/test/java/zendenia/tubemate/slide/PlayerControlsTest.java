/*
 * Plays a saved playlist of test MP3 files through the internal player. It checks what follows a
 * song in each repeat mode, retries of a failing file, headset-hook and media-button presses,
 * phone calls, seeking, the minimised bar and the hiding video controls. play() saves the
 * playlist, starts the app and presses play, and repeat() cycles the repeat button until the
 * stored mode matches. Time passes through AppHost.idle, and the fixture's list of created media
 * players tells how many songs were opened.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/** The internal player's rules: repeat modes, failures, hook presses, calls and its views. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
	@Rule
	public final PlayerFixture f = new PlayerFixture();
	File a, b, c;
	TubeMate.MediaPlayerManager mpm;

	@Before
	public void setUp() throws Exception {
		a = PlayerFixture.media("mp3/a.mp3");
		b = PlayerFixture.media("mp3/b.mp3");
		c = PlayerFixture.media("mp3/c.mp3");
	}

	/** Starts the app and plays the saved playlist of the files as audio. */
	void play(File... files) throws Exception {
		PlayerFixture.plist("Mix", 0, files);
		f.start();
		mpm = f.mate.mediaPlayerManager;
		f.openPlaylist("Mix");
		f.click(R.id.playlist_play_a);
	}

	void repeat(int mode) {
		// Presses the repeat button and reads the stored mode back after each press, so the caller
		// needs no knowledge of the current mode.
		while (f.prefs().getInt("l_p.rep", 0) != mode) {
			f.click(R.id.main_player_btn_repeat);
		}
	}

	@Test
	public void repeatModeDecidesWhatFollowsASong() throws Exception {
		play(a, b);
		// Each 61 s idle runs just past one song, whose duration shows as 01:00. Mode 2 plays a
		// again, mode 1 moves to b and then wraps to a, and mode 0 plays on to b and stops there.
		// That gives players for a, a, b, a and b: 5.
		repeat(2);
		AppHost.idle(61000);
		assertTrue(f.plays(a.getPath()));
		repeat(1);
		AppHost.idle(61000);
		assertTrue(f.plays(b.getPath()));
		AppHost.idle(61000);
		assertTrue(f.plays(a.getPath()));
		repeat(0);
		AppHost.idle(122000);
		assertFalse(mpm.isPlaying());
		assertEquals(f.players.size(), 5);
	}

	@Test
	public void aFailingSongIsTriedAgainThenSkipped() throws Exception {
		// Every open of a throws an IOException, so the 3 players are a twice and b once.
		ShadowMediaPlayer.addException(DataSource.toDataSource(a.getPath()), new IOException("bad"));
		play(a, b);
		AppHost.idle(1000);
		assertTrue(f.plays(b.getPath()));
		// a was opened twice before b
		assertEquals(3, f.players.size());
	}

	@Test
	public void hookPressesPauseSkipAndGoBack() throws Exception {
		play(a, b, c);
		// One hook press pauses and the next resumes. Two quick presses skip to the next song, and
		// three go back, here from b to a.
		f.key(KeyEvent.KEYCODE_HEADSETHOOK);
		AppHost.idle(1000);
		assertFalse(mpm.isPlaying());
		f.key(KeyEvent.KEYCODE_HEADSETHOOK);
		AppHost.idle(1000);
		assertTrue(f.plays(a.getPath()));
		f.key(KeyEvent.KEYCODE_HEADSETHOOK);
		f.key(KeyEvent.KEYCODE_HEADSETHOOK);
		AppHost.idle(1000);
		assertTrue(f.plays(b.getPath()));
		// the headset's button comes as a broadcast while the app is in the background
		for (int i = 0; i < 3; i++) {
			button(KeyEvent.KEYCODE_HEADSETHOOK);
		}
		AppHost.idle(1000);
		assertTrue(f.plays(a.getPath()));
	}

	@Test
	public void aHookPressStillPendingWhenTheScreenClosesIsDropped() throws Exception {
		play(a);
		f.key(KeyEvent.KEYCODE_HEADSETHOOK);
		// the press acts a second later, when the player is already released
		f.host.tubeMate.pause().stop().destroy();
		AppHost.idle(1000);
		// The delayed press runs after destroy. The manager must stay null, and any exception
		// thrown there would fail the test.
		assertNull(f.mate.mediaPlayerManager);
	}

	/** A media button pressed, as the system broadcasts it. */
	void button(int code) {
		// Broadcasts an ACTION_DOWN key event with the code as a media button, then idles 100 ms
		// so the receiver runs.
		f.host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
		AppHost.idle(100);
	}

	@Test
	public void mediaButtonsSkipAndToggle() throws Exception {
		play(a, b, c);
		button(KeyEvent.KEYCODE_MEDIA_NEXT);
		AppHost.idle(500);
		assertTrue(f.plays(b.getPath()));
		button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(mpm.isPlaying());
		button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(f.plays(b.getPath()));
		button(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		AppHost.idle(500);
		assertTrue(f.plays(a.getPath()));
	}

	@Test
	public void shuffleNeverStopsAtTheEndOfTheList() throws Exception {
		play(a, b, c);
		repeat(3);
		// Counts the players opened before the loop. Each pass adds one at the song's end and one
		// for the next button, 6 in all, and playback must still go on after the third pass.
		int opened = f.players.size();
		// in order, a song's end, next, a song's end would run past c
		for (int i = 0; i < 3; i++) {
			AppHost.idle(61000);
			f.click(R.id.main_player_btn_next);
		}
		assertTrue(mpm.isPlaying());
		assertEquals(opened + 6, f.players.size());
	}

	@Test
	public void ringingPausesAndHangingUpResumes() throws Exception {
		play(a);
		TelephonyManager phone = (TelephonyManager) f.host.app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		AppHost.idle(100);
		assertFalse(mpm.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		AppHost.idle(100);
		assertTrue(f.plays(a.getPath()));
	}

	@Test
	public void seekBarFollowsPlaybackAndSeeks() throws Exception {
		play(a);
		AppHost.waitFor(() -> "01:00".equals(mpm.durationView.getText().toString()));
		SeekBar seekBar = mpm.seekBar;
		// 40 on the bar maps to 24 000 ms of the 60 000 ms song, which is 40 %, checked to within
		// 100 ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40, true);
		AppHost.idle(10);
		assertEquals(24000, f.media().getCurrentPositionRaw(), 100);
	}

	@Test
	public void backShrinksTheBarAndTheNotificationBringsItBack() throws Exception {
		play(a);
		// Back shrinks the player into its minimal layout, with the buttons hidden, while playback
		// goes on. The notification's saved intent restores both.
		f.key(KeyEvent.KEYCODE_BACK);
		AppHost.idle(1000);
		assertSame(mpm.minLayout, mpm.playerView.getParent());
		assertEquals(View.GONE, mpm.buttonLayer.getVisibility());
		assertTrue(mpm.isPlaying());
		NotificationManager notes = (NotificationManager) f.host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.waitFor(() -> !shadowOf(notes).getAllNotifications().isEmpty());
		// the now-playing notification is tapped
		f.deliver(shadowOf(shadowOf(notes).getAllNotifications().get(0).contentIntent).getSavedIntent());
		assertSame(mpm.playerLayout, mpm.playerView.getParent());
		assertEquals(View.VISIBLE, mpm.buttonLayer.getVisibility());
	}

	@Test
	public void videoControlsHideAndComeBackOnTouch() throws Exception {
		PlayerFixture.plist("Mix", 1, a);
		f.start();
		mpm = f.mate.mediaPlayerManager;
		f.openPlaylist("Mix");
		f.click(R.id.playlist_play_v);
		f.surfaceCreated();
		assertTrue(f.plays(a.getPath()));
		// After 3 s without a touch the controls leave the player layout and the lock button is
		// hidden; a touch on the video layer brings them back.
		AppHost.idle(3000);
		assertEquals(0, mpm.playerLayout.getChildCount());
		assertEquals(View.GONE, mpm.lockButton.getVisibility());

		mpm.videoLayer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertSame(mpm.playerLayout, mpm.playerView.getParent());
		// The screen-lock button leaves the orientation unspecified and stores false for
		// landscape. The controls hide again after another 3 s.
		f.click(R.id.video_view_screen_lock);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, f.mate.getRequestedOrientation());
		assertFalse(f.prefs().getBoolean("pref_scr_land", true));
		AppHost.idle(3000);
		assertEquals(0, mpm.playerLayout.getChildCount());
	}
}
