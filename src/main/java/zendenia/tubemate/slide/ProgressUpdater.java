/*
 * UI-thread task that copies the player's position, duration and buffer level into the seek bar,
 * the compact progress bar and the time labels, then updates the notifier.
 */
package zendenia.tubemate.slide;

import zendenia.util.AppUtils;

final class ProgressUpdater implements Runnable {
    final TubeMate.MediaPlayerManager manager;

    ProgressUpdater(TubeMate.MediaPlayerManager owner) {
        manager = owner;
    }

    public final void run() {
        if (manager.player != null && manager.player.isPlaying()) {
            int totalSec = manager.player.getDuration() / 1000;
            // A duration under one second truncates to zero and is skipped, which also avoids
            // dividing by zero.
            if (totalSec != 0) {
                int curSec = manager.player.getCurrentPosition() / 1000;
                // Percent in whole seconds: 90 of 240 seconds gives 9000/240 = 37.
                int curPercent = curSec * 100 / totalSec;
                manager.seekBar.setProgress(curPercent);
                manager.seekBar.setSecondaryProgress(manager.player.getBufferPercentage());
                manager.progressBar.setProgress(curPercent);
                manager.progressBar.setSecondaryProgress(manager.player.getBufferPercentage());
                manager.durationView.setText(AppUtils.formatDuration(totalSec));
                manager.currentTimeView.setText(AppUtils.formatDuration(curSec));
                if (manager.activity.downloadService != null)
                    manager.activity.downloadService.notifier.update();
            }
        }
    }
}
