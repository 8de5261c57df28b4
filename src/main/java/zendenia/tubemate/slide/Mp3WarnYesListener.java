/*
 * Accepts the MP3 download warning. It may commit downloader_warn_as_mp3_checked, then starts the
 * download of the stored entry at the stored position and closes the dialog.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import zendenia.tubemate.downloads.VideoInfo;

final class Mp3WarnYesListener implements View.OnClickListener {
	final Mp3WarnRunnable parent;
	private final Dialog dialog;
	private final VideoInfo entry;
	private final int position;

	Mp3WarnYesListener(Mp3WarnRunnable parent, Dialog dialog,
			VideoInfo entry, int position) {
		this.parent = parent;
		this.dialog = dialog;
		this.entry = entry;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		CheckBox b = (CheckBox) dialog
				.findViewById(R.id.cb_no_again);

		if (b.isChecked())
			this.parent.mate.prefs
					.edit()
					.putBoolean("downloader_warn_as_mp3_checked",
							true).commit();

		// The position goes to startDownload unchanged, unlike the AAC warning's first button,
		// which offsets it by 100000.
		this.parent.mate.startDownload(this.entry, this.position);
		dialog.dismiss();
	}
}
