/*
 * Receives the result of the thumbnail request PlaylistAdapter makes for one row. It touches the
 * ImageView only while the row's position is inside the ListView's visible range, because a
 * recycled view may by then show another item. On failure, a visible local item gets a bitmap that
 * ThumbnailFiles builds from the video file and its thumbnail path. Other cases get the default
 * play icon.
 */
package zendenia.tubemate.downloads;

import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import zendenia.media.ThumbnailFiles;
import zendenia.tubemate.slide.R;
import zendenia.ui.LoadCallback;

final class ThumbnailCallback implements LoadCallback {
	final PlaylistAdapter adapter;
	private final int position;
	private final ImageView view;
	private final PlaylistItem item;

	ThumbnailCallback(PlaylistAdapter adapter, int position, ImageView view,
			PlaylistItem item) {
		this.adapter = adapter;
		this.position = position;
		this.view = view;
		this.item = item;
	}

	@Override
	public final void onLoaded(Bitmap bitmap) {
		// listView is null after PlaylistAdapter.release, and then the bitmap is dropped.
		if (this.adapter.listView != null
				&& this.position >= this.adapter.listView
						.getFirstVisiblePosition()
				&& this.position <= this.adapter.listView
						.getLastVisiblePosition())
			this.view.setImageBitmap(bitmap);
	}

	@Override
	public final void onFailure() {
		if (this.adapter.listView != null) {
			// Rows outside the visible range, remote items and items without a video get the
			// default icon.
			if (this.position < this.adapter.listView.getFirstVisiblePosition()
					|| this.position > this.adapter.listView
							.getLastVisiblePosition()
					|| this.item.type != PlaylistItem.TYPE_LOCAL
					|| this.item.video == null) {
				this.view.setImageResource(R.drawable.ic_menu_play_default);
			} else {
				Bitmap bitmap = null;
				// ThumbnailFiles is used only on SDK levels above CUPCAKE (API 3); otherwise the
				// default icon is shown.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE) {
					bitmap = ThumbnailFiles.loadBitmap(this.adapter.context,
							this.item.video.getFullPath(),
							this.item.video.getThumbnailPath());
				}

				if (bitmap != null)
					this.view.setImageBitmap(bitmap);
				else
					this.view.setImageResource(R.drawable.ic_menu_play_default);
			}
		}
	}
}
