/*
 * Moves the title text right by the compact play button's width and keeps the other three
 * paddings.
 */
package zendenia.tubemate.slide;

final class PaddingAdjuster implements Runnable {
    final ShowAnimationListener parent;

    PaddingAdjuster(ShowAnimationListener l) {
        parent = l;
    }

    public final void run() {
        // Runs from a post because playButton2 has only just become visible. For example, a base
        // padding of 8 plus a width of 48 gives 56.
        parent.manager.titleView.setPadding(parent.manager.titlePaddingLeft + parent.manager.playButton2.getWidth(), parent.manager.titleView.getPaddingTop(), parent.manager.titleView.getPaddingRight(), parent.manager.titleView.getPaddingBottom());
    }
}
