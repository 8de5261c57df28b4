/*
 * Handles a button press in the dialog that warns before an AAC download. If the don't-ask-again
 * box is ticked, it commits the l_aac_checked flag. It then starts the download through the
 * activity and closes the dialog.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import zendenia.tubemate.downloads.VideoInfo;

final class AacWarnClickListener implements View.OnClickListener {
	final TubeMate mate;
	private final Dialog dialog;
	private final VideoInfo entry;
	private final int position;

	AacWarnClickListener(TubeMate mate, Dialog dialog,
			VideoInfo entry, int position) {
		this.mate = mate;
		this.dialog = dialog;
		this.entry = entry;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		CheckBox b = (CheckBox) dialog.findViewById(R.id.cb_no_again);

		if (b.isChecked())
			this.mate.prefs
					.edit()
					.putBoolean("l_aac_checked",
							true).commit();

		// Only the first button subtracts 100000 from the position, so position 5 becomes -99995;
		// any other button passes the position on unchanged.
		this.mate.startDownload(
				this.entry,
				v.getId() == R.id.btn_infrom_btn1 ? this.position - 100000
						: this.position);

		dialog.dismiss();
	}
}
