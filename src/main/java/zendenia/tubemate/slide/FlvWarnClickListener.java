/*
 * Handles both buttons of the FLV warning built by FlvWarnRunnable. The first button plays the
 * item with the stored mode, and the second opens a market search for flv. Either button may
 * commit the l_warning_flv flag first.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import zendenia.tubemate.downloads.DownloadItem;

final class FlvWarnClickListener implements View.OnClickListener {
	final FlvWarnRunnable parent;
	private final Dialog dialog;
	private final DownloadItem item;
	private final int mode;

	FlvWarnClickListener(FlvWarnRunnable parent, Dialog dialog, DownloadItem item, int mode) {
		this.parent = parent;
		this.dialog = dialog;
		this.item = item;
		this.mode = mode;
	}

	@Override
	public final void onClick(View v) {
		// Once the activity is marked destroyed, a click does nothing, not even dismissing the
		// dialog.
		if (!this.parent.mate.destroyed) {
			CheckBox b = (CheckBox) dialog.findViewById(R.id.cb_no_again);

			if (b.isChecked())
				this.parent.mate.prefs
						.edit()
						.putBoolean("l_warning_flv",
								true).commit();

			if (v.getId() == R.id.btn_infrom_btn1)
				this.parent.mate.playItem(this.item, this.mode);
			else {
				// If no app can open the market link, the exception is swallowed and the dialog
				// still closes.
				try {
					this.parent.mate.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=flv")));
				} catch (Exception e) {
				}
			}

			dialog.dismiss();
		}
	}
}
