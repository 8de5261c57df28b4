/*
 * Confirm button of the quit dialog: forgets the last URL, reports the dialog closed, cancels all
 * downloads if needed, then finishes the activity.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class QuitConfirmListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		mate.forgetLastUrl();
		mate.onExitDialogClosed();
		// anyDownloading was captured when the dialog was built; cancelling also needs a bound
		// service.
		if (anyDownloading && mate.downloadService != null)
			mate.downloadService.cancelAll(); // 모두 취소
		dialog.dismiss();
		mate.finish();
	}

	QuitConfirmListener(TubeMate tubeMate, boolean anyDownloading)
	{
		this.mate = tubeMate;
		this.anyDownloading = anyDownloading;
	}

	final TubeMate mate;
	private final boolean anyDownloading;
}
