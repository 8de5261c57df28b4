/*
 * Passes touches on the URL list to the controller's gesture detector, whose fling handling can
 * close the panel; its return value decides whether the event is consumed.
 */
package zendenia.tubemate.slide;

import android.view.MotionEvent;
import android.view.View;

final class UrlListTouchListener implements View.OnTouchListener {
    final UrlBarController owner;

    UrlListTouchListener(final UrlBarController urlBarController) {
        owner = urlBarController;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        return owner.gestureDetector.onTouchEvent(motionEvent);
    }
}
