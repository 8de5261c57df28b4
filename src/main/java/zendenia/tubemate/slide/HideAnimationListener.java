/*
 * Listener for the end of the hide animation. If the controls are no longer shown, it detaches
 * playerView and then unregisters itself from hideAnimation.
 */
package zendenia.tubemate.slide;

import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener {
    final TubeMate.MediaPlayerManager manager;

    HideAnimationListener(TubeMate.MediaPlayerManager owner) {
        manager = owner;
    }

    public final void onAnimationEnd(Animation animation) {
        // Removes the view from both playerLayout and minLayout, so it comes off whichever of the
        // two held it.
        if (!manager.controlsShown) {
            manager.playerLayout.removeView(manager.playerView);
            manager.minLayout.removeView(manager.playerView);
        }
        // Removes itself so a later animation on hideAnimation does not rerun this.
        manager.hideAnimation.setAnimationListener(null);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
