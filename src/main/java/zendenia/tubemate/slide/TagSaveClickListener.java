/*
 * Handles the OK button of the download dialog's tag fields. It reads title, album and artist,
 * stores them on the item only if they changed, starts a DownloadActionThread with the item and
 * entry, and closes the dialog.
 */
package zendenia.tubemate.slide;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import zendenia.media.FileInfo;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.VideoInfo;

final class TagSaveClickListener implements View.OnClickListener {
    final DownloadDialog dialog;
    private final Button okButton;
    private final DownloadItem item;
    private final VideoInfo entry;

    TagSaveClickListener(DownloadDialog dialog, Button button,
                         DownloadItem item, VideoInfo entry) {
        this.dialog = dialog;
        this.okButton = button;
        this.item = item;
        this.entry = entry;
    }

    @Override
    public final void onClick(View v) {
        // The button is disabled first, so a second tap cannot start another thread before the
        // dialog finishes.
        this.okButton.setEnabled(false);

        // In each field, double quotes become single quotes and pipes become hyphens, so "a|b" is
        // saved as 'a-b'.
        FileInfo current = new FileInfo(
                ((EditText) this.dialog.findViewById(R.id.EditTitle))
                        .getText().toString().replace('"', '\'').replace('|', '-'),
                ((EditText) this.dialog.findViewById(R.id.EditAlbum))
                        .getText().toString().replace('"', '\'').replace('|', '-'),
                ((EditText) this.dialog.findViewById(R.id.EditArtist))
                        .getText().toString().replace('"', '\'').replace('|', '-'));

        // tagsChanged is true only when the edited tags differ from the ones loaded. Only then are
        // they stored on the item.
        this.dialog.tagsChanged = !current.equals(this.dialog.tagInfo);

        if (this.dialog.tagsChanged) {
            this.item.fileInfo = current;
        }

        // The thread starts before finish and uses the item, which now carries the new tags if
        // they changed.
        new DownloadActionThread(this, this.item, this.entry).start();
        this.dialog.finish();
    }
}
