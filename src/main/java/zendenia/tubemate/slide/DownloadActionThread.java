/*
 * Runs one dialog action off the UI thread, chosen by the dialog's action code: enqueue the
 * download, save tag info, or return the item to the caller.
 */
package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.VideoInfo;

final class DownloadActionThread extends Thread
{
	@Override
	public final void run()
	{
		if (parent.dialog.downloadService != null)
		{
			// Codes other than 5, 6 and 7 have no effect, and nothing runs without a bound
			// download service.
			switch (parent.dialog.action)
			{
			case 5:
				parent.dialog.downloadService.enqueue(item, download);
				break;

			case 6:
				if (parent.dialog.tagsChanged)
					DownloadDialog.saveTagInfo(parent.dialog, download);
				break;

			case 7:
				parent.dialog.returnToCaller(download);
				break;
			}
		}
	}

	DownloadActionThread(TagSaveClickListener callback, DownloadItem download, VideoInfo item)
	{
		super();
		this.parent = callback;
		this.download = download;
		this.item = item;
	}
	
	final TagSaveClickListener parent;
	private final DownloadItem download;
	private final VideoInfo item;
}
