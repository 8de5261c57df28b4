/*
 * When the resolution dialog closes, drops the handler's dialog and grid references so later
 * callbacks such as ThumbnailSetter see no dialog, then resumes the web view.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

import zendenia.util.CompatUtils;

final class ResolutionDismissListener implements DialogInterface.OnDismissListener {
    final ResolutionDialogSetup owner;

    ResolutionDismissListener(final ResolutionDialogSetup resolutionDialogSetup) {
        owner = resolutionDialogSetup;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        owner.holder.gridView = null;
        owner.holder.dialog = null;
        CompatUtils.resumeWebView(owner.holder.tubeMate.webView);
    }
}
