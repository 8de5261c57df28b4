/*
 * Holds one toolbar grid cell's id, label and icon resource. The int constructor looks the label
 * up from a string resource through the activity.
 */
package zendenia.tubemate.slide;

public final class ToolbarGridItem {

    final TubeMate mate;
    
    public ToolbarGridItem(TubeMate mate, long id, String text, int iconRes) {

        this.mate = mate;
        this.id = id;
        this.text = text;
        this.iconRes = iconRes;
    }

    public ToolbarGridItem(TubeMate mate, int id, int textRes, int iconRes) {
        this(mate, id, mate.getString(textRes), iconRes);
    }

    public long id;
	public String text;
    /**
     * -1 means no icon; ToolbarGridAdapter hides the image for it.
     */
    public int iconRes;
}
