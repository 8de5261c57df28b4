/*
 * Caches one row's title, description and icon views so ImageItemAdapter avoids repeated
 * findViewById calls on recycled rows.
 */
package zendenia.tubemate.downloads;

import android.widget.ImageView;
import android.widget.TextView;

public final class ImageItemHolder {
	TextView title;
	TextView desc;
	ImageView icon;
	final ImageItemAdapter adapter;

	public ImageItemHolder(ImageItemAdapter owner) {
		this.adapter = owner;
	}
}
