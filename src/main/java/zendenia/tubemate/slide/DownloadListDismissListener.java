/*
 * Sets the manager's listDialog back to null when the action chooser closes. showActionDialog
 * opens a chooser only while that field is null.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class DownloadListDismissListener implements DialogInterface.OnDismissListener
{
    final DownloadListManager  manager;

    DownloadListDismissListener(final DownloadListManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        this.manager.listDialog = null;
    }

}
