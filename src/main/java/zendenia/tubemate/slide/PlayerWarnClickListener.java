/*
 * Handles the single play button of the external player warning. Unless the activity is destroyed,
 * it may commit the l_cap.c flag, gives a PlayerStartRunnable for the item to the ad manager, and
 * closes the dialog.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import zendenia.tubemate.downloads.DownloadItem;

final class PlayerWarnClickListener implements View.OnClickListener {
	final PlayerWarnRunnable parent;
	private final Dialog dialog;
	private final DownloadItem item;

	PlayerWarnClickListener(PlayerWarnRunnable parent,
			Dialog dialog, DownloadItem item) {
		this.parent = parent;
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		// While the activity is marked destroyed, a click leaves the dialog open and starts
		// nothing.
		if (!this.parent.mate.destroyed) {
			CheckBox b = (CheckBox) dialog.findViewById(R.id.cb_no_again);

			if (b.isChecked())
				this.parent.mate.prefs.edit()
						.putBoolean("l_cap.c", true).commit();

			// Playback is deferred until showAd runs it.
			this.parent.mate.adManager
					.showAd(new PlayerStartRunnable(this, this.item));
			dialog.dismiss();
		}
	}
}
