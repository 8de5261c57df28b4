/*
 * Forwards the dismissal of any dialog it is attached to to TubeMatePref.handleDialogDismissed.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class PrefDismissListener implements DialogInterface.OnDismissListener {
	final TubeMatePref pref;

	PrefDismissListener(TubeMatePref tubeMatePref) {
		pref = tubeMatePref;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		pref.handleDialogDismissed();
	}
}
