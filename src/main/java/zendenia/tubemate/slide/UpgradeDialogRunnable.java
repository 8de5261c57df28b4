/*
 * Shows an upgrade prompt whose text joins fixed strings with the stored preferences t.a and t.r.
 * The upgrade button calls clearState and the no button only dismisses. Nothing is shown once the
 * activity is destroyed.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

final class UpgradeDialogRunnable implements Runnable
{
	@Override
	public final void run()
	{
		if (mate.destroyed)
			return;
	    // Literal backslash-n pairs in t.r become real line breaks, e.g. "a\\nb" shows on two
	    // lines; missing values print as empty strings.
	    String tempMsg = String.format("%s\n%s: %s\n\n%s",
	    		mate.getString(R.string.com_want_upgrade),
	    		mate.getString(R.string.w_new_version),
	    		mate.prefs.getString("t.a", ""),
	    		mate.prefs.getString("t.r", "").replace("\\n", "\n")
	    		);
	    Dialog dialog = mate.createInfoDialog(mate.getString(R.string.w_upgrade), tempMsg);
		((CheckBox)dialog.findViewById(R.id.cb_no_again)).setVisibility(View.GONE);
		Button button = (Button)dialog.findViewById(R.id.btn_infrom_btn1);
		button.setText(R.string.w_upgrade);
		button.setOnClickListener(new UpgradeYesListener(this, dialog));
		button = (Button)dialog.findViewById(R.id.btn_infrom_btn2);
		button.setText(R.string.w_no);
		// The second button is made visible explicitly, unlike the dialogs here that hide it.
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new UpgradeNoListener(this, dialog));
		dialog.show();
	}

	UpgradeDialogRunnable(TubeMate tubeMate)
	{
		this.mate = tubeMate;
	}
	
	final TubeMate mate;
}
