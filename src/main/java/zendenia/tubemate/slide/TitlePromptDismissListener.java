/*
 * When the title dialog closes, takes the typed title, makes it unique among existing download
 * items, then downloads or queues the video according to the controller's action. An empty title
 * shows a message and reopens the prompt. Any exception ends the work silently.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;
import android.widget.EditText;

import zendenia.tubemate.downloads.DownloadItem;

final class TitlePromptDismissListener implements DialogInterface.OnDismissListener {
    final TitlePromptRunnable owner;

    TitlePromptDismissListener(final TitlePromptRunnable titlePromptRunnable) {
        owner = titlePromptRunnable;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        if (!owner.owner.owner.destroyed) {
            // Cleared first, so the prompt reopened below builds a new dialog instead of reusing
            // this one.
            owner.owner.titleDialog = null;
            try {
                final String title = ((EditText) ((TextInputDialog) dialogInterface).findViewById(R.id.input_text)).getText().toString();
                if (title.length() == 0) {
                    owner.owner.owner.showMessageRes(R.string.parser_enter_video_title);
                    owner.owner.showTitlePrompt(title);
                    return;
                }
                owner.owner.video.title = title;
                // Collisions are checked on the path built with 1001, whatever formatCode is.
                DownloadItem item = new DownloadItem(owner.owner.owner.buildDownloadPath(owner.owner.video, 1001));
                if (owner.owner.owner.itemAdapter.indexOfItem(item) != -1) {
                    // Append a counter until the title no longer collides with an existing item
                    int n = 0;
                    do {
                        // Example: if "Clip" exists, "Clip(1)" is tried, then "Clip(2)", until
                        // indexOfItem finds no match; the last title tried stays on the video.
                        owner.owner.video.title = String.format("%s(%d)", title, ++n);
                        item = new DownloadItem(owner.owner.owner.buildDownloadPath(owner.owner.video, 1001));
                    } while (owner.owner.owner.itemAdapter.indexOfItem(item) != -1);
                }

                // Any action other than 1000 and 1008 only sets the title.
                switch (owner.owner.action) {
                    case 1000:
                        // Format 100018 goes through confirmMp3Download instead of
                        // startDownload.
                        if (owner.owner.formatCode == 100018) {
                            TubeMate.confirmMp3Download(owner.owner.owner, owner.owner.video, owner.owner.formatCode);
                        } else {
                            owner.owner.owner.startDownload(owner.owner.video, owner.owner.formatCode);
                        }
                        break;
                    case 1008:
                        owner.owner.owner.sidePanel.queuePendingPlaylist(owner.owner.video, owner.owner.formatCode);
                        break;
                }
            } catch (Exception ex) {
            }
        }
    }
}
