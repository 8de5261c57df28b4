/*
 * Applies a pick from the storage list: it records the pick, shows that storage root in the
 * chooser, warns for external entries when parent navigation is restricted, and closes the list.
 */
package zendenia.tubemate.dialog;

import android.content.DialogInterface;

final class StorageItemClickListener implements DialogInterface.OnClickListener
{
	final StorageButtonListener owner;

	StorageItemClickListener( StorageButtonListener owner )
	{
		this.owner = owner;
	}

	public final void onClick( DialogInterface dialog, int which )
	{
		owner.owner.selectedStorage = which;
		owner.owner.navigateTo(owner.owner.storagePaths[which]);
		if( which > 0 && !owner.owner.allowParentNav ) owner.owner.showStorageWarning();
		dialog.dismiss();
	}
}
