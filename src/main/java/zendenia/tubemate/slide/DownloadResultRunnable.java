/*
 * Applies a result intent for a download item to the download list. Without a bound service, the
 * intent is kept in launchIntent instead of being handled. Otherwise the ID extra names the item,
 * and the CMD and RESULT extras choose between updating that item, registering a new output file,
 * or showing an error.
 */
package zendenia.tubemate.slide;

import android.content.Intent;
import android.view.Gravity;

import java.io.File;

import zendenia.media.MediaInfoStore;
import zendenia.tubemate.downloads.DownloadItem;

final class DownloadResultRunnable implements Runnable
{
	@Override
	public final void run()
	{
		if (mate.downloadService == null)
			mate.launchIntent = intent;
		else
		{
			// A negative stored value is replaced by 1, and other values are left as they are.
			if (mate.prefs.getInt("l_ffmpf", 0) < 0)
				mate.prefs.edit().putInt("l_ffmpf", 1).commit();
			int id = intent.getIntExtra("ID", 0);
			int cmd = intent.getIntExtra("CMD", 0);
			// ID defaults to 0 when the extra is missing, so such intents change nothing.
			if (id != 0)
			{
				DownloadItem item = mate.downloadService.getItem(id);
				if (item != null)
				{
					// RESULT defaults to 1, so an intent without it takes the error path.
					int result = intent.getIntExtra("RESULT", 1);	// 0=OK
					if (result == 0)
					{
						switch (cmd)
						{
						// For commands -5 to -2 the item's own file was changed: it is rescanned,
						// and both byte counts are set to the file's current length.
						case -5:
						case -4:
						case -3:
						case -2:
							MediaInfoStore.scanFile(mate, item.getFullPath());
							item.totalBytes = item.downloadedBytes = (new File(item.getFullPath())).length();
							mate.showMessage(mate.getString(R.string.w_completed) + "\n : " + item.getFullPath(),
									Gravity.CENTER);
							// Only -4 keeps the item by saving it, while -5, -3 and -2 finish it.
							if (cmd == -4)
								mate.downloadService.saveItem(item);
							else
								mate.downloadService.finishItem(item, false, null);
							break;

						// Command -1 names a new file in OUTPUT. If that file exists, a new item
						// copies the type and URL of the source, gets state 1 and is registered.
						// Exceptions are swallowed, so a failed registration shows no message.
						case -1:
							String newFileName = intent.getStringExtra("OUTPUT");
							File f = new File(newFileName);
							if (f.isFile())
								try
								{
									DownloadItem item2 = new DownloadItem(newFileName);
									item2.totalBytes = item2.downloadedBytes = f.length();
									item2.type = item.type;
									item2.url = item.url;
									item2.state = 1;
									item2.setDateText(System.currentTimeMillis());
									mate.downloadService.registerItem(item2, true);
									MediaInfoStore.scanFile(mate, item2.getFullPath());
									mate.showMessageText(mate.getString(R.string.w_completed) + ": "
											+ item2.getFullPath());
								}
								catch (Exception e)
								{
								}
							break;
						}
						// Runs for every successful result, including commands no case matches.
						mate.itemAdapter.notifyDataSetChanged();
					}
					else
					{
						// On failure only -2 and -3 refresh the item's row, and every failure
						// shows an error with the path.
						if (cmd == -2 || cmd == -3)
							mate.itemAdapter.refreshItem(item);
						mate.showMessageText(mate.getString(R.string.w_error) + ": "
								+ item.getFullPath());
					}
				}
			}
		}
	}

	DownloadResultRunnable(TubeMate tubeMate, Intent intent)
	{
		this.mate = tubeMate;
		this.intent = intent;
	}
	
	final TubeMate mate;
	private final Intent intent;
}
