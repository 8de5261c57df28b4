package zendenia.tubemate.slide;

import android.content.pm.ActivityInfo;
import android.view.SurfaceHolder;

import zendenia.tubemate.downloads.Playlist;

/**
 * Opens one playlist item. A quality of -1 means the item's own type is used instead.
 */
final class PlaybackStarter implements Runnable {

    private final Playlist item;
    final TubeMate.MediaPlayerManager manager;
    private final int quality;
    private final int startPosition;

    PlaybackStarter(TubeMate.MediaPlayerManager owner, int quality, Playlist item, int startPosition) {
        manager = owner;
        this.quality = quality;
        this.item = item;
        this.startPosition = startPosition;
    }

    public final void run() {
        int actualQuality;
        if (this.quality == -1) {
            actualQuality = item.type;
        } else {
            actualQuality = this.quality;
        }
        // Does nothing once the activity is destroyed or the player is gone.
        if(!manager.activity.destroyed && manager.player != null) {
			try {
				// Stopping the previous video may throw. It is ignored so the new item still
				// opens.
				manager.stopVideo();
			} catch (Exception e) {
				// Ignore
			}
        	manager.setDisplayMode(actualQuality);

			// A nonzero quality needs a display surface and sets the orientation. Quality 0 opens
			// at once without either.
			if (actualQuality != 0) {
				if (manager.autoRotate) {
					manager.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					manager.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
				manager.showControls();
				if (manager.player.displayHolder == null) {
					// No surface yet: remember what to play and start once it is created
					manager.playlist = item;
					manager.pendingStatus = startPosition;
					manager.surfaceHolder.addCallback(manager.surfaceCallback);
					manager.surfaceHolder
							.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				} else {
					manager.player.open(item, startPosition, actualQuality);
				}
			} else {
				manager.player.open(item, startPosition, actualQuality);
			}
			// Registered on every start here and unregistered only by PlaybackButtonUpdater state
			// 10.
			MediaButtonIntentReceiver.registerMediaButton(manager.activity, manager);
        }
    }

}
