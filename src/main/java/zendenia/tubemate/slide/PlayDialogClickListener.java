/*
 * Handles both buttons of the play-on-page warning dialog.
 */
package zendenia.tubemate.slide;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

final class PlayDialogClickListener implements View.OnClickListener {
	final PlayOnPageDialog owner;
	PlayDialogClickListener(PlayOnPageDialog playOnPageDialog) {
		owner = playOnPageDialog;
	}

	@Override public final void onClick(View view) {
		if (!owner.owner.mate.destroyed) {
			// A checked no-again box stores "l_pop.c" as true, and onFinished then stops showing
			// this dialog.
			if (((CheckBox) owner.dialog.findViewById(R.id.cb_no_again)).isChecked()) {
				owner.owner.mate.prefs.edit().putBoolean("l_pop.c", true).commit();
			}
			// The second button also opens the preferences screen; both buttons dismiss the
			// dialog.
			if (view.getId() == R.id.btn_infrom_btn2) {
				owner.owner.mate.startActivity(new Intent(owner.owner.mate,
						TubeMatePref.class));
				owner.dialog.dismiss();
				return;
			}
			owner.dialog.dismiss();
		}
	}
}
