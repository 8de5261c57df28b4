/*
 * Sets a download row's thumbnail after an asynchronous image load ends: a bitmap goes into the
 * row's ImageView, a failure shows the default thumbnail, and both act only while the row's
 * position lies in the list's visible range.
 */
package zendenia.tubemate.downloads;

import android.graphics.Bitmap;
import android.widget.ImageView;

import zendenia.tubemate.slide.DownloadService;
import zendenia.ui.LoadCallback;

final class DownloadThumbnailCallback implements LoadCallback {

	final DownloadListAdapter adapter;
	/**
	 * Adapter index of the row; if rows 5 to 11 are visible, position 12 is skipped.
	 */
	private final int position;
	private final ImageView imageView;
	private final DownloadItem item;

	DownloadThumbnailCallback(DownloadListAdapter adapter, int position, ImageView imageView, DownloadItem item) {
		this.adapter = adapter;
		this.position = position;
		this.imageView = imageView;
		this.item = item;
	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		// 항목이 아직 화면에 보이는 경우에만 썸네일을 설정한다.
		if (adapter.activity != null
				&& !adapter.activity.destroyed
				&& position >= adapter.activity.listView
						.getFirstVisiblePosition()
				&& position <= adapter.activity.listView
						.getLastVisiblePosition()) {
			imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onFailure() {
		// Unlike onLoaded, this checks listView for null but not whether the activity is
		// destroyed.
		if (adapter.activity != null
				&& adapter.activity.listView != null
				&& position >= adapter.activity.listView
						.getFirstVisiblePosition()
				&& position <= adapter.activity.listView
						.getLastVisiblePosition()) {
			DownloadService.setDefaultThumbnail(
					adapter.activity, imageView, item);
		}
	}

}
