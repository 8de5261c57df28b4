/*
 * Builds and shows the play-on-page warning dialog; WebCallbacks.onFinished posts it to the UI
 * thread when playOnPage is on and the user has not opted out.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

final class PlayOnPageDialog implements Runnable {
	final WebCallbacks owner;
	Dialog dialog;
	View.OnClickListener clickListener;

	PlayOnPageDialog(WebCallbacks webCallbacks) {
		owner = webCallbacks;
		// One listener serves both buttons and reaches the dialog through this object; run assigns
		// dialog before show, so clicks always find it set.
		clickListener = new PlayDialogClickListener(this);
	}

	@Override
	public final void run() {
		if (!owner.mate.destroyed) {
			// The info dialog layout must contain both button ids, or findViewById returns null
			// and the setText calls below throw.
			dialog = owner.mate.createInfoDialog(R.string.com_warn_play_on_page);
			((Button) dialog.findViewById(R.id.btn_infrom_btn1))
					.setText(android.R.string.ok);
			((Button) dialog.findViewById(R.id.btn_infrom_btn1))
					.setOnClickListener(clickListener);
			((Button) dialog.findViewById(R.id.btn_infrom_btn2))
					.setText(R.string.w_preferences);
			((Button) dialog.findViewById(R.id.btn_infrom_btn2))
					.setOnClickListener(clickListener);
			dialog.show();
		}
	}
}
