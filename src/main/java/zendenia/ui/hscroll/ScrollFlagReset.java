/*
 * Posted 300 ms after a page scroll; clears both flags so drags and flings resume.
 */
package zendenia.ui.hscroll;

final class ScrollFlagReset implements Runnable {
    final HScrollView scroller;

    ScrollFlagReset(HScrollView scroller){

        this.scroller = scroller;
    }

    public final void run() {
        scroller.dragging = false;
        scroller.animating = false;
    }

}
