/*
 * Negative-button handler for the delete and remove confirmations built in runAction; it only
 * dismisses the dialog and leaves the item untouched.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener
{
    final DownloadListManager  manager;

    CancelListener(final DownloadListManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }

}
