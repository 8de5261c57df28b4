package zendenia.tubemate.downloads;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View references cached per row so a recycled row skips the lookups.
 */
final class RowHolder {
	public TextView title;
	public ImageView icon;
	ImageView thumb;
	TextView duration;
	TextView subtitle, viewCount;
	TextView desc;
	public LinearLayout layout;
	boolean selected;
}
