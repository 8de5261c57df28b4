/*
 * Snaps the scroller to its current page's offset, zero or one page width, after a size change.
 */
package zendenia.ui.hscroll;

final class ScrollToPageTask implements Runnable {
    final HScrollView scroller;

    ScrollToPageTask(HScrollView scroller){

        this.scroller = scroller;
    }

    public final void run() {
        scroller.scrollTo((HScrollView.currentPage == 0 ? 0 : scroller.pageWidth), 0);
    }

}
