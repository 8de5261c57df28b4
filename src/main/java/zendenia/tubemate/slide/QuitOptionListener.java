package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class QuitOptionListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		mate.onExitDialogClosed();
		if (flag)
		{
			mate.forgetLastUrl();
			mate.finish();
		}
		dialog.dismiss();
	}

	QuitOptionListener(TubeMate tubeMate, boolean flag2)
	{
		this.mate = tubeMate;
		flag = flag2;
	}

	final TubeMate mate;
	private final boolean flag;
}
