/*
 * Opens a single-choice list of the chooser's storage names with the current one checked, and
 * hands the pick to StorageItemClickListener.
 */
package zendenia.tubemate.dialog;

import android.app.AlertDialog;
import android.view.View;

import zendenia.tubemate.slide.R;

final class StorageButtonListener implements View.OnClickListener
{
	final FolderChooserDialog owner;

	StorageButtonListener( FolderChooserDialog owner )
	{
		this.owner = owner;
	}

	public final void onClick( View v )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
		builder.setIcon(R.drawable.tubemate);
		builder.setTitle(R.string.w_storage);
		builder.setSingleChoiceItems(owner.storageNames, owner.selectedStorage, new StorageItemClickListener(this));
		AlertDialog d = builder.create();
		d.show();
	}
}
