/*
 * OK handler for the notice dialog: asks the activity, reached through the parent runnable, to
 * open website 1, then dismisses the dialog.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;

final class ReinstallOkListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		parent.mate.openWebsite(1);
		dialog.dismiss();
	}

	ReinstallOkListener(ReinstallNoticeRunnable reinstallNoticeRunnable, Dialog dlg)
	{
		this.parent = reinstallNoticeRunnable;
		this.dialog = dlg;
	}

	final ReinstallNoticeRunnable parent;
	private final Dialog dialog;
}
