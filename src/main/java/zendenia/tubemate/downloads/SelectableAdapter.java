/*
 * ArrayAdapter that marks one row: the caller sets selectedPosition directly, and that position
 * gets the bg_list_item_default background. The default -1 marks none.
 */
package zendenia.tubemate.downloads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import zendenia.tubemate.slide.R;

import java.util.List;

public final class SelectableAdapter extends ArrayAdapter {
	public int selectedPosition = -1;
	private LayoutInflater inflater;
	private int layoutRes;

	public SelectableAdapter(Context context, int res, List objects) {
		super(context, res, objects);
		this.inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.layoutRes = res;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so a background set for
		// one position never carries over to another. ArrayAdapter fills the new view's text.
		View item = this.inflater.inflate(this.layoutRes, null);
		View view = super.getView(position, item, parent);

		if (position == this.selectedPosition)
			view.setBackgroundResource(R.color.bg_list_item_default);

		return view;
	}
}
