package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class QuitConfirmListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		mate.forgetLastUrl();
		mate.onExitDialogClosed();
		if (flag && mate.downloadService != null)
			mate.downloadService.cancelAll(); // 모두 취소
		dialog.dismiss();
		mate.finish();
	}

	QuitConfirmListener(TubeMate tubeMate, boolean flag2)
	{
		this.mate = tubeMate;
		flag = flag2;
	}

	final TubeMate mate;
	private final boolean flag;
}
