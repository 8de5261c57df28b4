package zendenia.tubemate.slide;

import android.content.Context;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

final class UrlShowAnimationListener implements Animation.AnimationListener {
    final UrlBarController owner;

    UrlShowAnimationListener(final UrlBarController urlBarController) {
        owner = urlBarController;
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }

    /**
     * Runs after the slide-in ends. Selecting all the text lets typing replace the old URL. Any
     * failure, such as urlInput already nulled by a hide, is ignored.
     */
    @Override
    public final void onAnimationEnd(final Animation animation) {
        try {
            owner.urlInput.selectAll();
            owner.urlInput.requestFocus();
            ((InputMethodManager) owner.mate.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(owner.urlInput, InputMethodManager.SHOW_FORCED);
            owner.mate.scrollView.notifyPage(176);
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }
}
