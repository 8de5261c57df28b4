/*
 * Fixed drawable resource ids; VideoChromeClient decodes defaultVideoPoster as its default video
 * poster.
 */
package zendenia.ui;

public final class DrawableIds {
    public static final int defaultVideoPoster;
	public static final int arrowRight;
	public static final int arrowLeft;
	
	static {
		defaultVideoPoster = 0x7f020027; 
		arrowRight = 0x7f020031; 
		arrowLeft = 0x7f020032; 
	}
}
