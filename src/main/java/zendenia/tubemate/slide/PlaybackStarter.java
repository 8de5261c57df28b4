package zendenia.tubemate.slide;

import android.content.pm.ActivityInfo;
import android.view.SurfaceHolder;

import zendenia.tubemate.downloads.Playlist;

/**
 * Opens one playlist. A mode of -1 means the playlist's own type is used instead.
 */
final class PlaybackStarter implements Runnable {

    private final Playlist playlist;
    final TubeMate.MediaPlayerManager manager;
    private final int mode;
    private final int startPosition;

    PlaybackStarter(TubeMate.MediaPlayerManager owner, int mode, Playlist playlist, int startPosition) {
        manager = owner;
        this.mode = mode;
        this.playlist = playlist;
        this.startPosition = startPosition;
    }

    public final void run() {
        int actualMode;
        if (this.mode == -1) {
            actualMode = playlist.type;
        } else {
            actualMode = this.mode;
        }
        // Does nothing once the activity is destroyed or the player is gone.
        if(!manager.activity.destroyed && manager.player != null) {
			try {
				// Stopping the previous video may throw. It is ignored so the new playlist still
				// opens.
				manager.stopVideo();
			} catch (Exception e) {
				// Ignore
			}
        	manager.setDisplayMode(actualMode);

			// A nonzero mode needs a display surface and sets the orientation. Mode 0 opens
			// at once without either.
			if (actualMode != 0) {
				if (manager.autoRotate) {
					manager.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					manager.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
				manager.showControls();
				if (manager.player.displayHolder == null) {
					// No surface yet: remember what to play and start once it is created
					manager.playlist = playlist;
					manager.pendingStatus = startPosition;
					manager.surfaceHolder.addCallback(manager.surfaceCallback);
					manager.surfaceHolder
							.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				} else {
					manager.player.open(playlist, startPosition, actualMode);
				}
			} else {
				manager.player.open(playlist, startPosition, actualMode);
			}
			// Registered on every start here and unregistered only by PlaybackButtonUpdater state
			// 10.
			MediaButtonIntentReceiver.registerMediaButton(manager.activity, manager);
        }
    }

}
