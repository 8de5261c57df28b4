package zendenia.tubemate.slide;

import android.view.SurfaceHolder;
import android.view.View;

final class SurfaceCallback implements SurfaceHolder.Callback {
    final TubeMate.MediaPlayerManager manager;

	SurfaceCallback(TubeMate.MediaPlayerManager owner) {
		manager = owner;
	}

	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

	/**
	 * Only the first surface is taken. Later ones are ignored while one is held.
	 */
	public final void surfaceCreated(SurfaceHolder holder) {
		if (manager.player != null && manager.player.displayHolder == null) {
			manager.player.displayHolder = holder;
			holder.setKeepScreenOn(true);
			// Opens the item saved by PlaybackStarter when the video area is shown and the pause
			// button is hidden. It always opens at quality 1.
			if (manager.isVideoVisible() && manager.pauseButton.getVisibility() == View.GONE)
				manager.player.open(manager.playlist, manager.pendingStatus, 1);
		}
	}

	public final void surfaceDestroyed(SurfaceHolder holder) {
		if (manager.isVideoVisible() && manager.player != null && manager.player.isPlaying())
			manager.player.pause();
		// Cleared so the next surfaceCreated attaches the new holder.
		if (manager.player != null)
			manager.player.displayHolder = null;
	}
}
