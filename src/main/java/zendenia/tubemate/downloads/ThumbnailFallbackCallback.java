/*
 * Receives the result of an asynchronous thumbnail load for one ImageView. A loaded bitmap is
 * shown directly, and a failure makes the download service draw the item's default thumbnail using
 * the adapter's activity.
 */
package zendenia.tubemate.downloads;

import android.graphics.Bitmap;
import android.widget.ImageView;

import zendenia.tubemate.slide.DownloadService;
import zendenia.ui.LoadCallback;

final class ThumbnailFallbackCallback implements LoadCallback {

	final DownloadListAdapter adapter;
	private final ImageView imageView;
	private final DownloadItem item;

	ThumbnailFallbackCallback(DownloadListAdapter adapter, ImageView imageView, DownloadItem item) {
		this.adapter = adapter;
		this.imageView = imageView;
		this.item = item;
	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onFailure() {
		DownloadService.setDefaultThumbnail(
				adapter.activity, imageView, item);
	}

}
