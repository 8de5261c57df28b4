/*
 * Handles the confirm button of the not-trusted download warning. It may commit the l_na_trust
 * flag, then adds a download for the entry at the path the activity builds for the mode. The new
 * item goes either to the native engine or back to the activity, and the dialog closes last.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.VideoInfo;

final class DownloadWarnClickListener implements View.OnClickListener {
    final TubeMate mate;
    private final Dialog dialog;
    private final VideoInfo entry;
    private final int mode;

    DownloadWarnClickListener(TubeMate activity, Dialog dialog, VideoInfo entry,
                              int mode) {
        this.mate = activity;
        this.dialog = dialog;
        this.entry = entry;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        if (((CheckBox) this.dialog.findViewById(R.id.cb_no_again))
                .isChecked()) {
            this.mate.prefs.edit().putBoolean("l_na_trust", true)
                    .commit();
        }

        // The path is built from the same entry and mode that are passed to addDownload, so the
        // item and its path always match.
        DownloadItem newItem = mate.downloadService.addDownload(this.entry, this.mate.buildDownloadPath(this.entry, this.mode),
                this.mode);

        // When AppSettings.nativeEngine is set, it receives the entry and new item; otherwise the
        // activity finishes the download itself.
        if (AppSettings.nativeEngine != null)
            AppSettings.nativeEngine.s(this.entry, newItem);
        else
            this.mate.finishDownload(this.entry, newItem);

        this.dialog.dismiss();
    }
}
