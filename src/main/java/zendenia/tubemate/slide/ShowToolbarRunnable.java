/*
 * Makes the toolbar download button visible on the UI thread and plays the shake animation on
 * every run, even when the button was already showing; nothing happens after destruction.
 */
package zendenia.tubemate.slide;

import android.view.View;

final class ShowToolbarRunnable implements Runnable {
    final UrlBarController owner;

    ShowToolbarRunnable(final UrlBarController urlBarController) {
        owner = urlBarController;
    }

    @Override
    public final void run() {
        if (!owner.mate.destroyed) {
            if (owner.downloadButton.getVisibility() != View.VISIBLE) {
                owner.downloadButton.setVisibility(View.VISIBLE);
            }
            owner.downloadButton.startAnimation(owner.shakeAnimation);
        }
    }
}
