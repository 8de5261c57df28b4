/*
 * Runnable that refreshes a download's notification. It cancels the old notification keyed by the
 * item's kind, then posts one with the new status unless the status is exactly "Canceled". It does
 * nothing when the service has no notifier.
 */
package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.DownloadItem;

final class DownloadStatusTask implements Runnable {
	final DownloadService service;
	private final DownloadItem item;
	private final String status;

	DownloadStatusTask(DownloadService service, DownloadItem item, String status) {
		this.service = service;
		this.item = item;
		this.status = status;
	}

	@Override
	public final void run() {
		if (this.service.notifier != null) {
			this.service.notifier.cancel(item.kind);
			if (!"Canceled".equals(status)) {
				this.service.notifier.update(item, status, false);
			}
		}
	}
}
