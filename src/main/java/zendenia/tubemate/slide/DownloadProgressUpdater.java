/*
 * Runs on the service handler after a progress report from a DownloadTask. It pushes the byte
 * count to the item listener and the progress callback and, while the task is active, the size,
 * percent and speed text to the notifier.
 */
package zendenia.tubemate.slide;

final class DownloadProgressUpdater implements Runnable
{
	@Override
	public final void run()
	{
		// Does nothing for a task without an item or for an item in state 1.
		if ((this.task.item == null) || (this.task.item.state == 1)) return;
		if (this.task.service.itemListener != null)
		{
			task.service.itemListener.onItemEvent(5, null, null);
		}
		if (this.task.progressCallback != null)
		{
			this.task.progressCallback.onBytes(task.item.downloadedBytes);
		}
		String percentage = "N/A";
		if (task.item.totalBytes != 0L)
		{
			// Integer percent: 2,500 of 10,000 bytes gives 25. A zero total keeps N/A instead of
			// dividing by zero.
			percentage = String.valueOf((int) ((task.item.downloadedBytes * 100L) / (task.item.totalBytes)));
		}
		if (task.active)
		{
			task.service.notifier.update(task.item, String.format("%s/%s (%s%%, %s)", DownloadService.formatSize(task.item.downloadedBytes), DownloadService.formatSize(task.item.totalBytes), percentage, this.task.speedText), true);
		}
	}

	DownloadProgressUpdater(DownloadTask task)
	{
		this.task = task;
	}

	final DownloadTask task;
}
