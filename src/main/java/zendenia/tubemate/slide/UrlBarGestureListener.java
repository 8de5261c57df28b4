package zendenia.tubemate.slide;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Only flings are used. Every other callback returns false, so the URL list keeps its own
 * scrolling and clicks.
 */
final class UrlBarGestureListener implements GestureDetector.OnGestureListener {
    final UrlBarController owner;

    UrlBarGestureListener(final UrlBarController urlBarController) {
        owner = urlBarController;
    }

    @Override
    public final boolean onDown(final MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final void onShowPress(final MotionEvent motionEvent) {
    }

    @Override
    public final boolean onSingleTapUp(final MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onScroll(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float distanceX, final float distanceY) {
        return false;
    }

    @Override
    public final void onLongPress(final MotionEvent motionEvent) {
    }

    /**
     * velocityX is negative to the left. For example, -900 with vertical 300 closes
     * the panel (900 > 600), but -500 with 300 does not.
     */
    @Override
    public final boolean onFling(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float velocityX, final float velocityY) {
        // A mostly horizontal fling to the left closes the panel
        if (velocityX * -1.0f > Math.abs(velocityY) * 2.0f) {
            owner.hideUrlPanel();
            return true;
        }
        return false;
    }
}
