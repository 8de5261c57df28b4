/*
 * Handles the No button of the warning dialog: if its don't-ask-again box is ticked, the choice is
 * saved to preferences, and the dialog closes either way.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

final class HdStreamWarnNoListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		// commit writes the flag at once, before the dialog goes.
		if (((CheckBox)dialog.findViewById(R.id.cb_no_again)).isChecked())
			holder.mate.prefs.edit().putBoolean("vplayer_warn_hd_stream_checked", true).commit();
		dialog.dismiss();
	}

	HdStreamWarnNoListener(HdStreamWarnRunnable runnable, Dialog dialog)
	{
		this.holder = runnable;
		this.dialog = dialog;
	}

	final HdStreamWarnRunnable holder;
	private final Dialog dialog;
}
