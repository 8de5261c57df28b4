/*
 * Cancel-button handler for the rename dialog. It does nothing itself, and the AlertDialog button
 * closes the dialog, so the item keeps its name.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class NoOpListener implements DialogInterface.OnClickListener
{
    final DownloadListManager  manager;

    NoOpListener(final DownloadListManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
    }

}
