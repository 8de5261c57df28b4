package zendenia.tubemate.slide;

import android.view.MotionEvent;
import android.view.View;

final class GridScrollTouchListener implements View.OnTouchListener {
    final ResolutionDialogSetup owner;

    GridScrollTouchListener(final ResolutionDialogSetup resolutionDialogSetup) {
        owner = resolutionDialogSetup;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Consumes ACTION_MOVE so the action grid never scrolls. Taps still reach the item
        // click listener.
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
    }
}
