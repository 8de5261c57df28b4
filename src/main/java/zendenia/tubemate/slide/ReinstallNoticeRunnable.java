/*
 * Shows a notice dialog with a single OK button, whose listener calls openWebsite(1) and closes
 * the dialog. The second button and the checkbox are hidden, and nothing is shown once the
 * activity is destroyed.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

final class ReinstallNoticeRunnable implements Runnable
{
	@Override
	public final void run()
	{
		if (mate.destroyed)
			return;
		Dialog dlg = mate.createInfoDialog(mate.getString(R.string.w_notice_cap),
				mate.getString(R.string.com_reinstall_converter));
		Button button = (Button)dlg.findViewById(R.id.btn_infrom_btn1);
		button.setText(android.R.string.ok);
		button.setOnClickListener(new ReinstallOkListener(this, dlg));
		dlg.findViewById(R.id.btn_infrom_btn2).setVisibility(View.GONE);
		dlg.findViewById(R.id.cb_no_again).setVisibility(View.GONE);
		dlg.show();
	}

	ReinstallNoticeRunnable(TubeMate app)
	{
		this.mate = app;
	}

	final TubeMate mate;
}
