/*
 * Shows a warning alert built from two string resources, the second formatted with the app's
 * ".../Android/data/" folder; the chooser posts it through a Handler, and its OK button dismisses
 * it.
 */
package zendenia.tubemate.dialog;

import android.app.AlertDialog;

import zendenia.tubemate.slide.R;

final class StorageWarningTask implements Runnable
{
	final FolderChooserDialog owner;

	StorageWarningTask( FolderChooserDialog owner )
	{
		this.owner = owner;
	}

	public final void run( )
	{
		new AlertDialog.Builder(owner.context).setTitle(R.string.w_warning_cap).setMessage(owner.context.getString(R.string.com_warn_save_to_ext) + "\n" + String.format(owner.context.getString(R.string.com_warn_will_be_deleted), ".../Android/data/" + owner.context.getPackageName())).setPositiveButton(android.R.string.ok, new DismissClickListener(this)).show();
	}
}
