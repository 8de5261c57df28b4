/*
 * Hides the toolbar download button on the UI thread; nothing happens once the activity is
 * destroyed or when the button is already not visible.
 */
package zendenia.tubemate.slide;

import android.view.View;

final class HideToolbarRunnable implements Runnable {
    final UrlBarController owner;

    HideToolbarRunnable(final UrlBarController urlBarController) {
        owner = urlBarController;
    }

    @Override
    public final void run() {
        if (!owner.mate.destroyed && owner.downloadButton.getVisibility() == View.VISIBLE) {
            owner.downloadButton.setVisibility(View.GONE);
        }
    }
}
