/*
 * Handles the button of the MP3 conversion prompt. If the don't-ask-again box is ticked, it
 * commits no_again_convert_mp3. It then opens the converter through the activity and dismisses the
 * dialog.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

final class ConvertMp3ClickListener implements View.OnClickListener {
	final TubeMate mate;
	private final Dialog dialog;

	ConvertMp3ClickListener(TubeMate activity, Dialog dialog) {
		this.mate = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		CheckBox b = (CheckBox) dialog.findViewById(R.id.cb_no_again);

		if (b.isChecked())
			this.mate.prefs
					.edit()
					.putBoolean("no_again_convert_mp3",
							true).commit();

		this.mate.openConverter();
		dialog.dismiss();
	}
}
