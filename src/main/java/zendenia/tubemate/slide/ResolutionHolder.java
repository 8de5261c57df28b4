/*
 * Two lists filled in step: formats feeds the chooser list, and resolutionCodes holds the Integer
 * code for the row at the same index.
 */
package zendenia.tubemate.slide;

import java.util.ArrayList;

public final class ResolutionHolder {
    final MediaActionHandler owner;
    public ArrayList formats;
    public ArrayList resolutionCodes;

    public ResolutionHolder(final MediaActionHandler mediaActionHandler) {
        owner = mediaActionHandler;
        formats = new ArrayList();
        resolutionCodes = new ArrayList();
    }
}
