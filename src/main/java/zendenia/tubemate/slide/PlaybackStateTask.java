/*
 * Acts on the number of presses counted in pressCount. Zero toggles between pause and play, one
 * skips forward, and any other count skips back. Each branch plays its own beep, and the press
 * state is reset afterwards.
 */
package zendenia.tubemate.slide;

import android.view.View;

final class PlaybackStateTask implements Runnable {
    final TubeMate.MediaPlayerManager manager;

    PlaybackStateTask(TubeMate.MediaPlayerManager owner) {
        manager = owner;
    }

    public final void run() {
        // In the zero case the beep plays even when player is null.
        if (manager.pressCount == 0) {
            manager.playBeep(0);
            if (manager.player != null && manager.player.isPlaying())
                manager.pause();
            else if (manager.player != null) {
                manager.setDisplayMode(manager.player.playlist.type);
                manager.play();
            }
        } else
        if (manager.pressCount == 1) {
            if (manager.player != null) {
                manager.playBeep(1);
                manager.pauseButton.setVisibility(View.GONE);
                manager.setDisplayMode(manager.player.playlist.type);
                manager.player.skip(1);
            }
        } else
        if (manager.player != null) {
            manager.playBeep(2);
            manager.pauseButton.setVisibility(View.GONE);
            manager.setDisplayMode(manager.player.playlist.type);
            manager.player.skip(-1);
        }
        // Clearing longPressTask and pressCount lets the next press sequence start from zero.
        manager.longPressTask = null;
        manager.pressCount = 0;
    }
}
