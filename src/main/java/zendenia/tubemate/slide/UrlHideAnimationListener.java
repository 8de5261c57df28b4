/*
 * Finishes closing the URL panel after the slide-out: removes its views, hides the overlay, nulls
 * urlInput so hasUrlInput turns false, and notifies the scroll view with 0. Any exception is
 * swallowed.
 */
package zendenia.tubemate.slide;

import android.view.View;
import android.view.animation.Animation;

final class UrlHideAnimationListener implements Animation.AnimationListener {
    final UrlBarController owner;

    UrlHideAnimationListener(final UrlBarController urlBarController) {
        owner = urlBarController;
    }

    @Override
    public final void onAnimationStart(final Animation animation) {

    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        try {
            owner.urlOverlay.removeAllViews();
            owner.urlOverlay.setVisibility(View.GONE);
            owner.urlInput = null;
            owner.mate.scrollView.notifyPage(0);
            System.gc();
        } catch (Exception ex) {
            // no op
        }
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {

    }
}
