/*
 * Fixed layout resource ids, inflated for the fullscreen video container and the video loading
 * view.
 */
package zendenia.ui;

public final class LayoutIds {
	public static final int containerLayout = 0x7f030000;
	public static final int loadingLayout = 0x7f03002f;
	
}
