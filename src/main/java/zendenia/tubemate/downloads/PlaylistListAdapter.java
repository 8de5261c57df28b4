/*
 * Shows Playlist objects in playlist_item rows, each with a title, a type icon and two image
 * buttons. Holders are cached in the row tag for recycled rows. Every bind re-tags both buttons
 * with the current position and routes their clicks to onClick, which forwards the position and an
 * action code to the ItemActionListener.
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

public final class PlaylistListAdapter extends ArrayAdapter implements View.OnClickListener {
	private List playlists;
	private LayoutInflater inflater;
	private int layoutId;
	private ItemActionListener listener;

	public PlaylistListAdapter(Context context, List playlists, ItemActionListener listener) {
		super(context, R.layout.playlist_item, playlists);
		this.playlists = playlists;
		this.layoutId = R.layout.playlist_item; 
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Playlist playlist = (Playlist)this.playlists.get(pos);

		if(convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);			
			holder = new ViewHolder();
			holder.position = pos;
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.button1 = (ImageView) convertView.findViewById(R.id.playlist_item_btn1);
			holder.button2 = (ImageView) convertView.findViewById(R.id.playlist_item_btn2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(playlist.title);
		// Playlists have no description, so the field is hidden on every row.
		holder.desc.setVisibility(View.GONE);
		holder.icon.setImageResource(playlist.iconResId());
		// Tags are set on every bind, not just on inflate, because a recycled row may now show a
		// different position.
		holder.button1.setTag(Integer.valueOf(pos));
		holder.button2.setTag(Integer.valueOf(pos));
		holder.button1.setOnClickListener(this);
		holder.button2.setOnClickListener(this);
		return convertView;
	}

	@Override
	public final void onClick(View v) {
		// Action 1 means the first button, 0 the second; e.g. tapping the second button on row 3
		// calls onItemAction(3, 0).
		int pos = ((Integer)v.getTag()).intValue();
		if(this.listener != null)
			this.listener.onItemAction(pos, (v.getId() == R.id.playlist_item_btn1) ? 1 : 0);
	}
}
