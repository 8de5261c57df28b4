package zendenia.ui;

/**
 * Many widgets and containers may have a visible part as a subtitle.
 * This interface asks for the implementation provides such label.
 */
public interface LabelProvider {

    // called by the UI to get the item label
    String getLabel();

}
