package zendenia.tubemate.slide;

import android.view.animation.Animation;

final class ShowAnimationListener implements Animation.AnimationListener {
    final TubeMate.MediaPlayerManager manager;

    ShowAnimationListener(TubeMate.MediaPlayerManager owner) {
        manager = owner;
    }

    /**
     * Switches to the compact player. It shows the progress bar and second play button, hides the
     * full controls (8 is GONE) and moves playerView into minLayout.
     */
    public final void onAnimationEnd(Animation animation) {
        manager.progressBar.setVisibility(0);
        manager.playButton2.setVisibility(0);
        // Posted so it runs after layout, when playButton2 has a width.
        manager.titleView.post(new PaddingAdjuster(this));
        manager.seekBar.setVisibility(8);
        manager.buttonLayer.setVisibility(8);
        manager.repeatButton.setVisibility(8);
        manager.durationView.setVisibility(8);
        manager.currentTimeView.setVisibility(8);
        manager.playerLayout.removeView(manager.playerView);
        // Adds playerView only when minLayout is empty, so it is never added twice. controlsShown
        // is set only then.
        if (manager.minLayout.getChildCount() == 0) {
            manager.minLayout.addView(manager.playerView);
            manager.controlsShown = true;
        }
        manager.hideAnimation.setAnimationListener(null);
        manager.hideInProgress = false;
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
