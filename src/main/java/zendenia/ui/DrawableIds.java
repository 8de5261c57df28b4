package zendenia.ui;

/**
 * Drawable resource ids kept as constants; VideoChromeClient decodes defaultVideoPoster.
 */
public final class DrawableIds {
    public static final int defaultVideoPoster;
	public static final int errorIcon;
	public static final int closeIcon;
	
	static {
		defaultVideoPoster = 0x7f020027; 
		errorIcon = 0x7f020031; 
		closeIcon = 0x7f020032; 
	}
}
