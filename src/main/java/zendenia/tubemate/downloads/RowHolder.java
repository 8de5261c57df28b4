/*
 * Plain holder for one download row's views plus a selection flag; it has no logic of its own.
 */
package zendenia.tubemate.downloads;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class RowHolder {
	public TextView captions;
	public ImageView moreButton;
	ImageView thumb;
	TextView folder;
	TextView status, date;
	TextView fileName;
	public LinearLayout progressLayout;
	boolean selected;
}
