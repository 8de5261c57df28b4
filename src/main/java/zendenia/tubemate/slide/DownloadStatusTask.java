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
		if (this.service.statusListener != null) {
			this.service.statusListener.removeEntry(item.kind);
			if (!"Canceled".equals(status)) {
				this.service.statusListener.showStatus(item, status, false);
			}
		}
	}
}
