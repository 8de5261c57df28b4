/*
 * OK handler of the rename dialog. It reads the text from the EditText, which runAction prefilled
 * with the item's base name, and passes it to the download service's rename. When the service is
 * null the input is dropped; the dialog still closes through AlertDialog's default button
 * handling.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;
import android.widget.EditText;

import zendenia.tubemate.downloads.DownloadItem;

final class RenameConfirmListener implements DialogInterface.OnClickListener
{
    final DownloadListManager  manager;
    private final EditText     editText;
    private final DownloadItem downloadItem;

    RenameConfirmListener(final DownloadListManager manager, final EditText editText, final DownloadItem downloadItem) {
        this.manager = manager;
        this.editText = editText;
        this.downloadItem = downloadItem;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final String newName = this.editText.getText().toString();
        if (this.manager.mate.downloadService != null) {
            this.manager.mate.downloadService.rename(this.downloadItem, newName);
        }
    }

}
