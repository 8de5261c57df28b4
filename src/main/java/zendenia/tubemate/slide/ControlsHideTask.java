package zendenia.tubemate.slide;

import android.view.View;

final class ControlsHideTask implements Runnable {
    final TubeMate.MediaPlayerManager manager;

    ControlsHideTask(TubeMate.MediaPlayerManager owner) {
        manager = owner;
    }

    public final void run() {
        // Only the most recently scheduled instance acts, since older posted ones no longer match
        // hideRunnable. It also does nothing while the pause button is visible.
        if (!manager.activity.destroyed && manager.hideRunnable == this && manager.pauseButton != null && manager.pauseButton.getVisibility() != View.VISIBLE) {
            manager.lockButton.setVisibility(View.GONE);
            manager.playerLayout.removeView(manager.playerView);
            manager.controlsShown = false;
        }
    }
}
