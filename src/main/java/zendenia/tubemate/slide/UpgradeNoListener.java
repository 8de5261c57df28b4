/*
 * "No" handler of the upgrade prompt; it only dismisses the dialog and writes no stored state.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;

final class UpgradeNoListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		dialog.dismiss();
	}

	UpgradeNoListener(UpgradeDialogRunnable upgradeDialogRunnable, Dialog dialog)
	{
		this.parent = upgradeDialogRunnable;
		this.dialog = dialog;
	}

	final UpgradeDialogRunnable parent;
	private final Dialog dialog;
}
