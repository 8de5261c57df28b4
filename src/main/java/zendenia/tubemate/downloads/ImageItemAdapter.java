/*
 * Fills imageitem_row rows from a list of ImageItem objects. A row is inflated only when no
 * recycled view is given, and its child views are cached in an ImageItemHolder stored as the
 * view's tag. Recycled rows reuse that holder and only have their text, visibility and icon reset.
 */
package zendenia.tubemate.downloads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zendenia.tubemate.slide.R;

import java.util.List;

public final class ImageItemAdapter extends ArrayAdapter {
	private List items;
	private int layoutId;
	private LayoutInflater inflater;

	public ImageItemAdapter(Context context, List items) {
		super(context, R.layout.imageitem_row, items);
		this.items = items;
		this.layoutId = R.layout.imageitem_row;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		ImageItemHolder holder = null;
		// Each list element must be an ImageItem, or this cast throws.
		ImageItem item = (ImageItem)items.get(pos);

		if(convertView==null) {
			convertView = inflater.inflate(layoutId, null);
			holder = new ImageItemHolder(this);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ImageItemHolder) convertView.getTag();
		}
		holder.title.setText(item.title);
		String desc = item.desc;
		// A recycled row may still show an earlier description, so both branches set visibility
		// explicitly; a null description hides the view rather than showing empty text.
		if(desc != null) {
			holder.desc.setText(desc);
			holder.desc.setVisibility(View.VISIBLE);
		} else {
			holder.desc.setVisibility(View.GONE);
		}
		holder.icon.setImageResource(item.icon);
		return convertView;
	}
}
