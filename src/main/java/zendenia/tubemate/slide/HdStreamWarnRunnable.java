/*
 * Builds and shows the HD streaming warning on the info dialog, relabelling its two buttons as yes
 * and no. It does nothing once the activity is marked destroyed.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.widget.Button;

import java.util.ArrayList;

final class HdStreamWarnRunnable implements Runnable {
	final TubeMate mate;
	private final ArrayList list;
	private final int formatCode;

	HdStreamWarnRunnable(TubeMate activity, ArrayList list, int formatCode) {
		this.mate = activity;
		this.list = list;
		this.formatCode = formatCode;
	}

	@Override
	public final void run() {
		if (!this.mate.destroyed) {
			Dialog dialog = this.mate
					.createInfoDialog(R.string.vplayer_warn_hd_stream);

			// The list and format code are passed unchanged to the yes listener, which later gives
			// them to playList.
			Button btn = (Button) dialog.findViewById(R.id.btn_infrom_btn1);
			btn.setText(R.string.w_yes);
			// Yes plays the list; No goes to HdStreamWarnNoListener.
			btn.setOnClickListener(new HdStreamWarnYesListener(this, dialog, this.list, this.formatCode));

			btn = (Button) dialog.findViewById(R.id.btn_infrom_btn2);
			btn.setText(R.string.w_no);
			btn.setOnClickListener(new HdStreamWarnNoListener(this, dialog));

			dialog.show();
		}
	}
}
