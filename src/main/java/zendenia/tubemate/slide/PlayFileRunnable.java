/*
 * Plays the download dialog's current job in another app through an ACTION_VIEW intent on a file
 * URI. Paths ending in mp3 are sent as audio and all others as video. After launching, it logs a
 * play event and finishes the dialog; any failure shows an error and exits.
 */
package zendenia.tubemate.slide;

import android.content.Intent;
import android.net.Uri;

import zendenia.tubemate.AnalyticsTracker;
import zendenia.tubemate.downloads.DownloadItem;

final class PlayFileRunnable implements Runnable
{
	@Override
	public final void run()
	{
		try
		{
			Intent playIntent = new Intent(Intent.ACTION_VIEW);
			// Holds the character 'A' or 'V', which %c puts first in the event label, e.g.
			// "V/E/DownDlg".
			int actionId = 0;
			DownloadItem item = owner.downloadService.getItem(owner.jobId);
			// The suffix check is case-sensitive: "a.mp3" plays as audio, "a.MP3" as video.
			if (item.getFullPath().endsWith("mp3"))
			{
				playIntent.setDataAndType(Uri.parse("file://" + item.getFullPath()), "audio/*");
				actionId = 'A';
			}
			else
			{
				playIntent.setDataAndType(Uri.parse("file://" + item.getFullPath()), "video/*");
				actionId = 'V';
			}
			owner.startActivity(playIntent);
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			if (tracker != null)
			{
				tracker.trackAction("play", String.format("%c/E/DownDlg", actionId));
			}
			// Reached only if startActivity did not throw.
			owner.finish();
		}
		catch (Exception e)
		{
			owner.showMessageAndExit(String.format(owner.getString(R.string.com_err_play2), e.toString()));
		}
	}	

	PlayFileRunnable(DownloadDialog downloadDialog)
	{
		this.owner = downloadDialog;
	}
	
	final DownloadDialog owner;
}
