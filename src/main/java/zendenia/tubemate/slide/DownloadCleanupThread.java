/*
 * Stops and removes one download on a background thread. It first stops an item in state 8 and
 * cancels its notification. When deleteFiles is set, it also deletes the output file, any separate
 * video and audio parts, matching files in the sibling .temp folder and the thumbnail, and then
 * removes the item from the service. Each deletion step catches its own errors, so one failure
 * does not stop the later steps.
 */
package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.format.VideoResolver;

import java.io.File;

final class DownloadCleanupThread extends Thread {
	final DownloadService service;
	private final boolean deleteFiles;
	private final DownloadItem item;
	private final boolean flag;

	DownloadCleanupThread(DownloadService service, DownloadItem item, boolean deleteFiles) {
		this.service = service;
		this.item = item;
		this.deleteFiles = deleteFiles;
		this.flag = true;
	}

	@Override
	public final void run() {
		int i = 0;
		// Only state 8 triggers stopDownload before the cleanup.
		if (this.item.state == 8) {
			service.stopDownload(this.item);
		}
		try {
			// A kind of -1 means there is no notification to cancel; errors from cancel are
			// ignored.
			if (item.kind != -1) {
				service.notifier.cancel(item.kind);
			}
		} catch (Exception e) {
		}
		// Without deleteFiles, the item stays in the service's list and its files stay on disk.
		if (deleteFiles) {
			File file = new File(item.getFullPath());
			String parent = file.getParent();
			String fileName = file.getName();
			file.delete();
			// The only constructor sets flag to true, so the item type alone decides this branch.
			if (flag && item.type == 1) {
				// Separate video and audio parts may exist next to the file
				try {
					int[] quality = VideoResolver
							.findFormat(item.quality);
					// The parts are deleted only when the format found for the item's quality has
					// a positive fifth entry; they are named from the base name inside the item's
					// folder.
					if ((quality != null) && (quality[4] > 0)) {
						String baseFilePath = String.format("%s/%s",
								new Object[] { item.folder,
										item.getBaseName() });
						new File(String.format("%s.%s",
								new Object[] { baseFilePath,
										service.getString(R.string.ext_m4v) }))
								.delete();
						new File(String.format("%s.%s",
								new Object[] { baseFilePath,
										service.getString(R.string.ext_m4a) }))
								.delete();
					}
				} catch (Exception e) {
				}
			}
			// For "video.mp4", lastIndexOf('.') is 5, so the prefix is "video." and files in .temp
			// starting with "video." are deleted. A name without a dot gives an empty prefix,
			// which matches every file there.
			int prefixLength = fileName.lastIndexOf('.') + 1;
			try {
				// listFiles returns null when .temp does not exist; the resulting exception is
				// caught and the cleanup moves on.
				File[] files = new File(parent + "/.temp").listFiles(new PrefixFilenameFilter(this, fileName.substring(0, prefixLength)));
				int j = files.length;
				while (i < j) {
					files[i].delete();
					++i;
				}
			} catch (Exception e) {
			}
			try {
				new File(item.getThumbnailPath()).delete();
			} catch (Exception e) {
			}
			// The item is removed from the service only on the deleteFiles path.
			service.removeItem(item);
		}
	}
}
