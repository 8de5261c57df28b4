package zendenia.ui.hscroll;

/*
 * common interface that the pages must satisfy to the scroller
 */
public interface ScrollIndicator {

    // releases resources when the scroller is released
    public void reset();

    // set the current offset of the indicator
    public void setOffset(int offset);

}
