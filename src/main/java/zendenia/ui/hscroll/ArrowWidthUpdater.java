/*
 * Run two seconds after inflation, copies the right arrow's measured width into the scroller's
 * drag edge width.
 */
package zendenia.ui.hscroll;

final class ArrowWidthUpdater implements Runnable {
    final HScrollView scroller;

ArrowWidthUpdater(HScrollView scroller){

    this.scroller = scroller;
}

public final void run() {
    try {
        scroller.arrowWidth = scroller.rightArrow.getWidth();
    }
    catch (Exception e) {
        // nothing
    }
}

}
