package com.talravik.android.lsmsdk.ads;

/**
 * The AdSize enum class contains a list of possible sizes that
 * the Ad should/can be presized at.
 */

public enum AdSize {
	SIZE_1024x768(1024.0f, 768.0f),
	SIZE_768x1024(768.0f, 1024.0f),
	SIZE_728x90(728.0f, 90.0f),
	SIZE_480x320(480.0f, 320.0f),
	SIZE_320x480(320.0f, 480.0f),
    SIZE_160x600(160.0f,600.0f),
    SIZE_300x250(300.0f, 250.0f),	
	SIZE_320x50(320.0f, 50.0f);
	
	private final float mWidth;
	private final float mHeight;

	private AdSize(float w, float h) {
		this.mWidth = w;
		this.mHeight = h;		
	}

	public final float getWidth() {
		return mWidth;
	}
	
	public final float getHeight() {
		return mHeight;
	}
	
	public final int getIntWidth() {
		return Math.round(mWidth);
	}
	
	public final int getIntHeight() {
		return Math.round(mHeight);
	}	
	
	/**
	 * @param viewWidth Pass the view width here
	 * @param viewHeight Pass the view height here
	 * @return the first size in declaration order that fits, or SIZE_320x50 if none fits
	 */
	static public AdSize findAdSizeThatFits(float viewWidth, float viewHeight) {
		// Returned even when the view is smaller than 320x50.
		AdSize ret = AdSize.SIZE_320x50;
		int viewWidthInt = 0;
		int viewHeightInt = 0;
		
		// Rounding comes before comparing, so a 319.5-wide view counts as 320 and fits
		// SIZE_320x50.
		viewWidthInt = Math.round(viewWidth);
		viewHeightInt = Math.round(viewHeight);
		
		// Declaration order picks the winner, not area: a 730x600 view gets SIZE_728x90 before
		// SIZE_480x320, so reordering constants changes results.
		for(AdSize size : AdSize.values()) {			
			if (viewWidthInt >= size.getIntWidth() && viewHeightInt>= size.getIntHeight()) {
				ret = size;
				break;
			}
		}
		return ret;
	}
}
