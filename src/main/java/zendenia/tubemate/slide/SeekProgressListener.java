/*
 * Seeks the player when the user moves the seek bar, treating progress as a percent of the
 * duration.
 */
package zendenia.tubemate.slide;

import android.widget.SeekBar;

final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
    final TubeMate.MediaPlayerManager manager;

    SeekProgressListener(TubeMate.MediaPlayerManager owner) {
        manager = owner;
    }

    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Ignores changes made in code, such as ProgressUpdater's, and seeks only while playing.
        // For example, 25 of a 200000 ms duration seeks to 50000 ms.
        if (fromUser && manager.player.isPlaying())
            manager.player.seekTo(manager.player.getDuration() * progress / 100);
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
