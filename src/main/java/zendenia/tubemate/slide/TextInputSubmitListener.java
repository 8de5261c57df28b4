/*
 * Submit handler for TextInputDialog. It calls the dialog's stored dismiss listener, if one is
 * set, with the dialog, and then dismisses the dialog.
 */
package zendenia.tubemate.slide;

import android.view.View;

final class TextInputSubmitListener implements View.OnClickListener {
    final TextInputDialog dialog;

    TextInputSubmitListener(TextInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (this.dialog.dismissListener != null) {
            this.dialog.dismissListener.onDismiss(this.dialog);
        }
        this.dialog.dismiss();
    }
}
