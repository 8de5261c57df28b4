/*
 * Finishes the switch to the compact player when the show animation ends, and clears
 * hideInProgress so a later hide can run.
 */
package zendenia.tubemate.slide;

import android.view.View;
import android.view.animation.Animation;

final class ShowAnimationListener implements Animation.AnimationListener {
    final TubeMate.MediaPlayerManager manager;

    ShowAnimationListener(TubeMate.MediaPlayerManager owner) {
        manager = owner;
    }

    /**
     * Switches to the compact player. It shows the progress bar and second play button, hides the
     * full controls and moves playerView into minLayout.
     */
    public final void onAnimationEnd(Animation animation) {
        manager.progressBar.setVisibility(View.VISIBLE);
        manager.playButton2.setVisibility(View.VISIBLE);
        // The padding is set in a posted PaddingAdjuster because playButton2's width is read only
        // after it becomes visible.
        manager.titleView.post(new PaddingAdjuster(this));
        manager.seekBar.setVisibility(View.GONE);
        manager.buttonLayer.setVisibility(View.GONE);
        manager.repeatButton.setVisibility(View.GONE);
        manager.durationView.setVisibility(View.GONE);
        manager.currentTimeView.setVisibility(View.GONE);
        manager.playerLayout.removeView(manager.playerView);
        // playerView is added only when minLayout is empty, so a repeated end cannot add it twice.
        // controlsShown becomes true only in that case.
        if (manager.minLayout.getChildCount() == 0) {
            manager.minLayout.addView(manager.playerView);
            manager.controlsShown = true;
        }
        // Clears any listener on hideAnimation, so HideAnimationListener will not later remove
        // playerView.
        manager.hideAnimation.setAnimationListener(null);
        manager.hideInProgress = false;
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
