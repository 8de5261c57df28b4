/*
 * When run, this opens the MP3 tag dialog for a downloaded item. It first reads the file's current
 * tags, then gives them, along with the dialog, item, mode and entry, to a ConvertDismissListener
 * that acts when the dialog closes.
 */
package zendenia.tubemate.slide;

import zendenia.media.FileInfo;
import zendenia.media.MediaInfoStore;
import zendenia.tubemate.dialog.Mp3InfoDialog;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.VideoInfo;

final class ConvertDialogRunnable implements Runnable {

	final TubeMate mate;
	private final DownloadItem item;
	private final int mode;
	private final VideoInfo entry;

	ConvertDialogRunnable(TubeMate activity, DownloadItem item, int mode,
			VideoInfo entry) {
		this.mate = activity;
		this.item = item;
		this.mode = mode;
		this.entry = entry;
	}

	@Override
	public final void run() {
		// The tags are read before the dialog opens so that the dismiss listener can compare them
		// with the edited ones.
		FileInfo fileInfo = MediaInfoStore.read(mate, item.getFullPath());
		Mp3InfoDialog dlg = new Mp3InfoDialog(mate, item);
		dlg.setOnDismissListener(new ConvertDismissListener(this, dlg, item, mode, entry, fileInfo));
		dlg.show();
	}

}
