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

	DownloadActionThread(TagSaveClickListener callback, DownloadItem download2, VideoInfo item2)
	{
		super();
		this.parent = callback;
		download = download2;
		item = item2;
	}
	
	final TagSaveClickListener parent;
	private final DownloadItem download;
	private final VideoInfo item;
}
