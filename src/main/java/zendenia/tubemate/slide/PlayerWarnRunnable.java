/*
 * Unless the activity is destroyed, shows the warning before playing an item in an external
 * player. The first button is labelled play and gets a PlayerWarnClickListener for the item.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import zendenia.tubemate.downloads.DownloadItem;

final class PlayerWarnRunnable implements Runnable {

	final TubeMate mate;
	private final DownloadItem item;

	PlayerWarnRunnable(TubeMate activity, DownloadItem item) {
		this.mate = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		if (!this.mate.destroyed) {
			Dialog dialog = this.mate.createInfoDialog(R.string.com_warn_caption_player);

			Button btn = (Button) dialog.findViewById(R.id.btn_infrom_btn1);
			btn.setText(R.string.w_play);
			btn.setOnClickListener(new PlayerWarnClickListener(this, dialog, this.item));
			// The second button is hidden, so play is the only action offered.
			btn = (Button) dialog.findViewById(R.id.btn_infrom_btn2);
			btn.setVisibility(View.GONE);
			dialog.show();
		}
	}
}
