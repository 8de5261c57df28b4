/*
 * Grid adapter over a list of ToolbarGridItem objects. Each cell shows an item's text and, when it
 * has one, its icon; cells are inflated from the given layout or reused from a passed-in view, and
 * an item's id comes from its ToolbarGridItem id.
 */
package zendenia.tubemate.slide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class ToolbarGridAdapter extends BaseAdapter {

	final TubeMate mate;

    /**
     * The list is stored as given, not copied. Each element must be a ToolbarGridItem, or
     * getItemId and getView throw ClassCastException.
     */
    public ToolbarGridAdapter(TubeMate mate, ArrayList list, int layoutResId) {
		this.mate = mate;
		items = list;
        this.layoutResId = layoutResId;
    }

    private ArrayList items;
    private int layoutResId;

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int i) {
        return items.get(i);
    }

    public final long getItemId(int i) {
        return ((ToolbarGridItem)items.get(i)).id;
    }

    public final View getView(int i, View view, ViewGroup viewgroup) {
        if(view == null) {
        	// Inflates with a null parent, so the grid's layout parameters are not applied to the
        	// layout's root.
        	view = mate.layoutInflater.inflate(layoutResId, null);
        }

        ((TextView)view.findViewById(R.id.toolbar_grid_text)).setText(((ToolbarGridItem)items.get(i)).text);

        // An iconRes of -1 means no icon, and the image view is hidden; any other
        // shows it again, as a recycled view may have hidden it.
        if(((ToolbarGridItem)items.get(i)).iconRes == -1)
            view.findViewById(R.id.toolbar_grid_image).setVisibility(View.GONE);
        else {
            // Shows the image again because a reused view may have had it hidden.
            view.findViewById(R.id.toolbar_grid_image).setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.toolbar_grid_image)).setImageResource(((ToolbarGridItem)items.get(i)).iconRes);
        }

        return view;
    }
}
