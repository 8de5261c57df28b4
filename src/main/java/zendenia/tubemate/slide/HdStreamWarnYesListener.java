/*
 * Confirms the HD streaming warning. If the box is ticked it commits
 * vplayer_warn_hd_stream_checked, then has the activity play the stored list at the stored format
 * code and closes the dialog.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

final class HdStreamWarnYesListener implements View.OnClickListener {
	final HdStreamWarnRunnable parent;
	private final Dialog dialog;
	private final ArrayList list;
	private final int formatCode;

	HdStreamWarnYesListener(HdStreamWarnRunnable parent, Dialog dialog,
			ArrayList list, int formatCode) {
		this.parent = parent;
		this.dialog = dialog;
		this.list = list;
		this.formatCode = formatCode;
	}

	@Override
	public final void onClick(View v) {
		CheckBox b = (CheckBox) dialog.findViewById(R.id.cb_no_again);

		if (b.isChecked())
			this.parent.mate.prefs
					.edit()
					.putBoolean("vplayer_warn_hd_stream_checked",
							true).commit();

		// Playback uses the list and format code captured when the dialog was built, and it starts
		// before the dialog is dismissed.
		this.parent.mate.playList(this.list, this.formatCode);
		dialog.dismiss();
	}
}
