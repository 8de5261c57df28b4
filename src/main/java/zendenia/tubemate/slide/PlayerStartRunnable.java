/*
 * The deferred playback step that PlayerWarnClickListener hands to the ad manager. When run, it
 * reaches the activity through the listener's parent runnable and opens the item's full path in an
 * external app.
 */
package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.DownloadItem;

final class PlayerStartRunnable implements Runnable {
	final PlayerWarnClickListener parent;
	private final DownloadItem item;

	PlayerStartRunnable(PlayerWarnClickListener parent,
			DownloadItem item) {
		this.parent = parent;
		this.item = item;
	}

	@Override
	public final void run() {
		TubeMate.playWithExternalApp(this.parent.parent.mate, 
				this.item.getFullPath());
	}
}
