/*
 * Shows the warning before a download as MP3 on the activity's info dialog. The yes button gets
 * Mp3WarnYesListener with the entry and position, and the no button gets Mp3WarnNoListener with
 * only the dialog.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import zendenia.tubemate.downloads.VideoInfo;

final class Mp3WarnRunnable implements Runnable {
	final TubeMate mate;
	private final VideoInfo entry;
	private final int position;

	Mp3WarnRunnable(TubeMate activity, VideoInfo entry, int position) {
		this.mate = activity;
		this.entry = entry;
		this.position = position;
	}

	@Override
	public final void run() {
		Dialog dialog = this.mate.createInfoDialog(R.string.downloader_warn_as_mp3);

		Button btn = (Button) dialog.findViewById(R.id.btn_infrom_btn1);
		btn.setText(R.string.w_yes);
		btn.setOnClickListener(new Mp3WarnYesListener(this, dialog, this.entry, this.position));

		btn = (Button) dialog.findViewById(R.id.btn_infrom_btn2);
		btn.setText(R.string.w_no);
		// The second button is set visible explicitly rather than relying on its state as
		// createInfoDialog returns it.
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new Mp3WarnNoListener(this, dialog));

		dialog.show();
	}
}
