/*
 * Caches a playlist row's child views, kept as the row's tag by PlaylistAdapter.
 */
package zendenia.tubemate.downloads;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
	ImageView button1;
	ImageView button2;
	ImageView icon;
	int position;
	TextView desc;
	TextView title;
}
