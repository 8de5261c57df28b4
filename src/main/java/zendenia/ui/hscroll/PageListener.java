package zendenia.ui.hscroll;

/*
 *  can listen to events on the scroll layout
 */
public interface PageListener {

    // called on tap on screen
    void onTap();

    // called on page changed with the new page (0/1)
    void onPageChanged(int page);

    // entering the next page if allowed
    boolean allowsNext();

}
