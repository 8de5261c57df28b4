/*
 * Declines the MP3 download warning. If the box is ticked it commits
 * downloader_warn_as_mp3_checked, the same key the yes button writes, and then it closes the
 * dialog without starting any download.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

final class Mp3WarnNoListener implements View.OnClickListener {
	final Mp3WarnRunnable parent;
	private final Dialog dialog;

	Mp3WarnNoListener(Mp3WarnRunnable parent, Dialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		CheckBox b = (CheckBox) dialog.findViewById(R.id.cb_no_again);

		if (b.isChecked())
			this.parent.mate.prefs
					.edit()
					.putBoolean("downloader_warn_as_mp3_checked",
							true).commit();

		dialog.dismiss();
	}
}
