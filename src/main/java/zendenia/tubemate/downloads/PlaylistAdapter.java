/*
 * Shows PlaylistItem objects as playlist_item rows in a ListView, reusing inflated rows through a
 * ViewHolder kept in each row's tag. Each bind sets the title and an optional description. A web
 * button is shown only when the item has a page URL, and a thumbnail is requested from ImageLoader
 * with a ThumbnailCallback tied to the row's position and ImageView. A tap on the web button comes
 * back through onClick and reaches the ItemActionListener as action 0. release clears the
 * adapter's references and frees the loader, and getView and onClick rely on those fields.
 */
package zendenia.tubemate.downloads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import zendenia.tubemate.slide.R;
import zendenia.ui.ImageLoader;

import java.net.MalformedURLException;
import java.util.List;

public final class PlaylistAdapter extends ArrayAdapter implements View.OnClickListener {
	private List items;
	private LayoutInflater inflater;
	private int layoutRes;
	private ImageLoader imageLoader;
	/**
	 * Left package-visible because ThumbnailCallback reads context and listView.
	 */
	Context context;
	ListView listView;
	private ItemActionListener listener;

	public PlaylistAdapter(Context context, List items, ListView listView,
			ItemActionListener listener) {
		super(context, R.layout.playlist_item, items);
		this.items = items;
		this.context = context;
		this.layoutRes = R.layout.playlist_item;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ImageLoader();
		this.listView = listView;
		this.listener = listener;
	}

	public final void release() {
		this.items = null;
		this.inflater = null;
		this.imageLoader.release();
		this.imageLoader = null;
		this.listView = null;
		this.listener = null;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;

		// Inflates only when no recycled row is offered; a recycled row already carries its holder
		// as its tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutRes, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.button1 = (ImageView) convertView
					.findViewById(R.id.playlist_item_btn1);
			holder.button2 = (ImageView) convertView
					.findViewById(R.id.playlist_item_btn2);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		if (this.items != null) {
			final PlaylistItem item = (PlaylistItem) this.items.get(position);
			holder.title.setText(item.getTitle());
			String description = item.getDescription();

			if (description != null) {
				holder.desc.setText(description);
				holder.desc.setVisibility(View.VISIBLE);
			} else
				holder.desc.setVisibility(View.GONE);

			// button1 is hidden on every bind in this adapter.
			holder.button1.setVisibility(View.GONE);

			// Button 2 appears only for a non-empty page URL. Its tag holds the position that
			// onClick reads back.
			if (item.getPageUrl() != null
					&& item.getPageUrl().length() != 0) {
				holder.button2.setImageResource(R.drawable.ic_web);
				// The tag is rewritten on each bind because a recycled button may still hold
				// another row's position.
				holder.button2.setTag(Integer.valueOf(position));
				holder.button2.setOnClickListener(this);
				holder.button2.setVisibility(View.VISIBLE);
			} else {
				holder.button2.setVisibility(View.GONE);
			}

			final ImageView imageView = holder.icon;
			Bitmap bitmap = null;
			String uri = "";

			String thumbnailPath;

			if (item.type == PlaylistItem.TYPE_REMOTE && item.source != null) {
				uri = SiteCatalog.getSiteUrl(item.siteId, 4, item.videoId);
				thumbnailPath = String.format("%s/%s.jpg", new Object[]{
						zendenia.tubemate.downloads.DownloadItem.thumbnailDir, item.videoId});
			} else if (item.type == PlaylistItem.TYPE_LOCAL && item.video != null) {
				uri = item.video.getThumbnailUrl();
				thumbnailPath = item.video.getThumbnailPath();
			} else {
				imageView.setImageResource(R.drawable.tubemate);
				thumbnailPath = null;
			}

			if (thumbnailPath != null) {
				try {
					// A non-null bitmap is shown at once; otherwise the default icon stays until
					// ThumbnailCallback replaces it.
					bitmap = this.imageLoader.load(uri, thumbnailPath,
							new ThumbnailCallback(this, position, imageView, item));
				} catch (MalformedURLException ex) {
					imageView.setImageResource(R.drawable.ic_menu_play_default);
				}

				if (bitmap != null)
					imageView.setImageBitmap(bitmap);
				else
					imageView.setImageResource(R.drawable.ic_menu_play_default);
			} else
				imageView.setImageResource(R.drawable.ic_menu_play_default);
		}

		return convertView;
	}

	@Override
	public final void onClick(View view) {
		// The tag is always an Integer here, because this listener is set only on button2 after
		// its tag is set.
		int pos = ((Integer) view.getTag()).intValue();

		if (this.listener != null)
			this.listener.onItemAction(pos, 0);
	}
}
