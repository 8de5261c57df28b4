/*
 * Resolve callback that turns a resolved VideoInfo into queued downloads on the service for a list
 * of pending DownloadItems.
 */
package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.format.ResolveCallback;

import java.util.ArrayList;

final class DownloadResultListener implements ResolveCallback {
	final DownloadService service;
	private final ArrayList list;

	DownloadResultListener(DownloadService service, ArrayList list) {
		this.service = service;
		this.list = list;
	}

	@Override
	public final void onResult(int id, VideoInfo info, int resultCode, Exception ex) {
		// Without entries, the info describes a single video and is paired with the first item
		// only; an empty list throws here.
		if (info.entries == null) {
			service.enqueue(info, (DownloadItem) list.get(0));
		} else {
			// Match each pending item with its entry in the resolved list
			for (DownloadItem item : (ArrayList<DownloadItem>) list) {
				// The probe VideoInfo is built from the item's type and url, so matching relies on
				// VideoInfo equality; items with no matching entry are not enqueued.
				int index = info.entries.indexOf(new VideoInfo(item.type, item.url));
				if (index != -1) {
					VideoInfo entry = (VideoInfo) info.entries.get(index);
					service.enqueue(entry, item);
				}
			}
		}
	}

	@Override
	public final void onProgress(int progress) {
	}

	@Override
	public final void onStatus(String status) {
	}

	/**
	 * The callback never reports cancellation, so resolution always runs to the end.
	 */
	@Override
	public final boolean isCancelled() {
		return false;
	}
}
