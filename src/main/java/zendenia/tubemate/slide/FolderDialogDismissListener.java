/*
 * Reacts to the folder chooser that TubeMateHandler opens for command 103: when the chooser is
 * dismissed, its current path is added as a folder through TubeMate.addFolder.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

import zendenia.tubemate.dialog.FolderChooserDialog;

final class FolderDialogDismissListener implements DialogInterface.OnDismissListener {
    private final FolderChooserDialog dialog;
    final TubeMateHandler handler;

    FolderDialogDismissListener(TubeMateHandler owner, FolderChooserDialog dialog) {
        handler = owner;
        this.dialog = dialog;
    }

    public final void onDismiss(DialogInterface dialog) {
    	// Reads the path from the captured chooser, not from the dialog argument, and runs on
    	// every dismissal.
    	TubeMate.addFolder(handler.mate, this.dialog.getPath());
    }
}
