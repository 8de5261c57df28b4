package zendenia.ui.hscroll;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeListener implements GestureDetector.OnGestureListener {
    final HScrollView view;

    SwipeListener(HScrollView view){

        this.view = view;
    }

    /** check the fling velocity to scroll */
    @Override
    public final boolean onFling(MotionEvent start, MotionEvent finish, float velX, float velY) {
        // Flings are ignored while a page animation runs.
        if (!view.animating){

            // gets the distance traveled
            int distX = (int)finish.getX() - (int)start.getX();
            int distY = (int)finish.getY() - (int)start.getY();

            // only accept horizontal scroll
            if (Math.abs(velX) > Math.abs(velY) * 2 && Math.abs(distX) > Math.abs(distY)){

                // scroll to the next page
                if (HScrollView.currentPage == 0 && velX < 0 && (view.listener == null || view.listener.allowsNext())){
                    view.scrollToPage(1);
                    return true;
                }
                // scroll to the first page
                else if (HScrollView.currentPage == 1 && velX > 0){
                    view.scrollToPage(0);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent arg0) {
        //nothing
    }

    /** dragging the view itself */
    @Override
    public final boolean onScroll(MotionEvent start, MotionEvent finish, float distX, float distY) {
        // distX is the previous x minus the current x, so it is positive when the finger moves
        // left, and scrollBy follows the finger.
        if (!view.animating){

            int scrollX = view.getScrollX();

            // already dragging: follow the finger
            if (view.dragging){
                view.scrollBy((int) distX, 0);

                // shows the progress in the indicator bar
                if (view.mainLayout instanceof ScrollIndicator){
                    ((ScrollIndicator) view.mainLayout).setOffset(32 + (128 * scrollX) / view.pageWidth);
                }
                return true;
            }

            // only accept dragging when the page was set
            if (HScrollView.currentPage * view.pageWidth != view.getScrollX()){
                return true;
            }

            int x = (int) start.getX();

            // test if is draging in the main page
            if (HScrollView.currentPage == 0 && distX > 0 && x > view.pageWidth - view.arrowWidth){
                view.dragging = true;

                // shows the progress in the indicator bar
                if (view.mainLayout instanceof ScrollIndicator){
                    ((ScrollIndicator) view.mainLayout).setOffset(32 + (128 * scrollX) / view.pageWidth);
                }
                view.scrollBy((int) distX, 0);
                return true;
            }
            // test if is draging in the sub page
            else if (HScrollView.currentPage == 1 && distX < 0 && x < view.arrowWidth){
                view.dragging = true;

                // shows the progress in the indicator bar
                if (view.mainLayout instanceof ScrollIndicator){
                    ((ScrollIndicator) view.mainLayout).setOffset(32 + (128 * scrollX) / view.pageWidth);
                }
                view.scrollBy((int) distX, 0);
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent arg0) {
        //nothing
    }

    /** single tap on the view */
    @Override
    public final boolean onSingleTapUp(MotionEvent arg0) {

        // notifies the listener of the tap, without consuming the event
        if (view.listener != null){
            // Returning false leaves the tap to reach the current page.
            view.listener.onTap();
        }

        return false;
    }

}
