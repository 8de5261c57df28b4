package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.VideoInfo;

final class DownloadActionThread extends Thread
{
	@Override
	public final void run()
	{
		if (parent.owner.downloadService != null)
		{
			switch (parent.owner.action)
			{
			case 5:
				parent.owner.downloadService.startItem(item, download);
				break;

			case 6:
				if (parent.owner.stopped)
					DownloadDialog.returnToCaller(parent.owner, download);
				break;

			case 7:
				parent.owner.returnToCaller(download);
				break;
			}
		}
	}

	DownloadActionThread(DownloadDialogCallback callback, DownloadItem download2, VideoInfo item2)
	{
		super();
		this.parent = callback;
		download = download2;
		item = item2;
	}
	
	final DownloadDialogCallback parent;
	private final DownloadItem download;
	private final VideoInfo item;
}
