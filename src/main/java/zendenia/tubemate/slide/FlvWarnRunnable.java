/*
 * Unless the activity is destroyed, shows the FLV playback warning on the activity's info dialog.
 * It relabels the two buttons as play and install and gives both one FlvWarnClickListener, which
 * tells them apart by view id.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import zendenia.tubemate.downloads.DownloadItem;

final class FlvWarnRunnable implements Runnable {
	final TubeMate mate;
	private final DownloadItem item;
	private final int position;

	FlvWarnRunnable(TubeMate activity, DownloadItem item, int position) {
		this.mate = activity;
		this.item = item;
		this.position = position;
	}

	@Override
	public final void run() {
		if (!this.mate.destroyed) {
			Dialog dialog = this.mate.createInfoDialog(R.string.vplayer_warn_flv);
			// The position is handed to the listener as its mode, and from there it reaches
			// playItem when play is pressed.
			View.OnClickListener listener = new FlvWarnClickListener(this, dialog, this.item, this.position);

			Button btn = (Button) dialog.findViewById(R.id.btn_infrom_btn1);
			btn.setText(R.string.w_play);
			btn.setOnClickListener(listener);

			btn = (Button) dialog.findViewById(R.id.btn_infrom_btn2);
			btn.setText(R.string.w_install);
			btn.setOnClickListener(listener);
			dialog.show();
		}
	}

}
