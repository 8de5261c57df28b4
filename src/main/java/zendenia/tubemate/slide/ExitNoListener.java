/*
 * Handles "no" on the exit prompt: the activity stays open, loads the URL SiteCatalog gives for
 * arguments 1, 1 and null, and the dialog is dismissed.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

import zendenia.tubemate.downloads.SiteCatalog;

final class ExitNoListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		parent.mate.loadPage(SiteCatalog.getSiteUrl(1, 1, null));
		dialog.dismiss();
	}

	ExitNoListener(ExitConfirmRunnable exitConfirmRunnable)
	{
		this.parent = exitConfirmRunnable;
	}

	final ExitConfirmRunnable parent;
}
