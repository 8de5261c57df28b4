/*
 * Handles "yes" on the exit prompt by finishing the activity held by the parent runnable.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class ExitYesListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		parent.mate.finish();
	}

	ExitYesListener(ExitConfirmRunnable exitConfirmRunnable)
	{
		this.parent = exitConfirmRunnable;
	}

	final ExitConfirmRunnable parent;
}
