/*
 * Positive-button handler of the delete or remove confirmation. It asks the download service to
 * delete the captured item and then dismisses the dialog; deleteFile is true for action 1020 and
 * false for 1021.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

import zendenia.tubemate.downloads.DownloadItem;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
    final DownloadListManager  manager;
    private final DownloadItem downloadItem;
    private final boolean      deleteFile;

    ConfirmDeleteListener(final DownloadListManager manager, final DownloadItem downloadItem, final boolean deleteFile) {
        this.manager = manager;
        this.downloadItem = downloadItem;
        this.deleteFile = deleteFile;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.manager.mate.downloadService.delete(this.downloadItem, this.deleteFile);
        dialogInterface.dismiss();
    }

}
