/*
 * Acts on the tags the MP3 dialog returns once it is dismissed. When tags come back they are put
 * on the item, and the mode picks what follows: 1000 queues the download, 2001 starts an MP3
 * conversion and tracks it, and 2002 rewrites the file's tags. For 2001 and 2002,
 * AppSettings.cpuCompatMode sends the item to ConverterLauncher instead, with -1 or -4. Any other
 * mode does nothing.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

import zendenia.media.FileInfo;
import zendenia.media.MediaInfoStore;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.ConverterLauncher;
import zendenia.tubemate.dialog.Mp3InfoDialog;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.VideoInfo;

import java.io.File;

final class ConvertDismissListener implements DialogInterface.OnDismissListener {

	final ConvertDialogRunnable parent;
	private final Mp3InfoDialog dlg;
	private final DownloadItem item;
	private final int mode;
	private final VideoInfo entry;
	private final FileInfo originalTags;

	ConvertDismissListener(ConvertDialogRunnable parent, Mp3InfoDialog dlg,
			DownloadItem item, int mode, VideoInfo entry,
			FileInfo fileInfo) {

		this.parent = parent;
		this.dlg = dlg;
		this.item = item;
		this.mode = mode;
		this.entry = entry;
		this.originalTags = fileInfo;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		FileInfo fileInfo = this.dlg.getInfo();

		// A null result skips every mode and leaves the item's tags as they were.
		if (fileInfo != null) {
			item.fileInfo = fileInfo;

			switch (this.mode) {
			case 1000:
				// Mode 1000 enqueues only when an entry was supplied; with no entry the tags are
				// stored on the item but nothing is queued.
				if (this.entry != null)
					this.parent.mate.downloadService.enqueue(this.entry,
							item);
				break;
			case 2001:
				if (AppSettings.cpuCompatMode)
					ConverterLauncher.launchConverter(this.parent.mate, -1, item);
				else
					this.parent.mate.convertToMp3(item);

				if (parent.mate.tracker != null)
					parent.mate.tracker.trackAction("convMP3", "DownDlg");
				break;
			case 2002:
				// Tags are written only when none were read before the dialog opened or when the
				// edited tags differ from them, so an unchanged dialog leaves the file alone.
				if (originalTags == null || !originalTags.equals(fileInfo)) {
					if (AppSettings.cpuCompatMode)
						ConverterLauncher.launchConverter(this.parent.mate, -4, item);
					else {
						File file = new File(item.getFullPath());
						boolean updated = false;

						// An exception from prepareFile is printed and shown to the user as a
						// failure message with its localized text.
						try {
							this.parent.mate.downloadService.prepareFile(file);
							updated = true;
						} catch (Exception e) {
							e.printStackTrace();
							this.parent.mate.showMessageText(this.parent.mate
									.getString(R.string.mp3edit_failed)
									+ ": " + e.getLocalizedMessage());
						}

						// The tags are written only into a file that is there and writable.
						if (updated) {
							MediaInfoStore.write(this.parent.mate,
									item.getFullPath(),
									item.fileInfo);
							this.parent.mate.showMessageText(this.parent.mate
									.getString(R.string.mp3edit_completed)
									+ ": " + item.getFullPath());
						}
					}
				}

				break;
			default:
				break;
			}
		}
	}
}
