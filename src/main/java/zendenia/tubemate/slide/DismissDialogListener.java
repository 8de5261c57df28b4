/*
 * Click listener that dismisses the dialog given at construction, whichever view was clicked.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
	final TubeMatePref pref;
	private final Dialog dialog;

	DismissDialogListener(TubeMatePref tubeMatePref, Dialog dialog) {
		pref = tubeMatePref;
		this.dialog = dialog;
	}

	@Override public final void onClick(View paramView) {
		dialog.dismiss();
	}
}
