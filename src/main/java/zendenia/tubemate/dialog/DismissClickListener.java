/*
 * Dismisses the dialog whose button was pressed; StorageWarningTask attaches it to the storage
 * warning's OK button.
 */
package zendenia.tubemate.dialog;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
	final StorageWarningTask owner;

	DismissClickListener( StorageWarningTask owner )
	{
		this.owner = owner;
	}

	public final void onClick( DialogInterface dialog, int which )
	{
		dialog.dismiss();
	}
}
