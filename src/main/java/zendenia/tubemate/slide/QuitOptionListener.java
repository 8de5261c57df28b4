/*
 * Other quit-dialog button. It always reports the dialog closed, but forgets the last URL and
 * finishes the activity only when downloads were running, leaving them uncancelled. Otherwise it
 * just dismisses.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class QuitOptionListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		mate.onExitDialogClosed();
		if (anyDownloading)
		{
			mate.forgetLastUrl();
			mate.finish();
		}
		dialog.dismiss();
	}

	QuitOptionListener(TubeMate tubeMate, boolean anyDownloading)
	{
		this.mate = tubeMate;
		this.anyDownloading = anyDownloading;
	}

	final TubeMate mate;
	private final boolean anyDownloading;
}
