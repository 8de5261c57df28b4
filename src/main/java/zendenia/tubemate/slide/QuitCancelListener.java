/*
 * When the quit dialog is cancelled, this reports it closed, forgets the last URL and finishes the
 * activity, without cancelling downloads.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class QuitCancelListener implements DialogInterface.OnCancelListener
{
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		mate.onExitDialogClosed();
		mate.forgetLastUrl();
		mate.finish();
	}

	QuitCancelListener(TubeMate tubeMate)
	{
		this.mate = tubeMate;
	}
	
	final TubeMate mate;
}
