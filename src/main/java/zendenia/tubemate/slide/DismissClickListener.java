/*
 * Click handler that closes the dialog it was given, for buttons whose only action is to dismiss.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {

	final TubeMate mate;
	private final Dialog dialog;

	DismissClickListener(TubeMate activity, Dialog dialog) {
		this.mate = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
