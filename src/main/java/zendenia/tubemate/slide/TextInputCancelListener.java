/*
 * Cancel button handler for TextInputDialog. It dismisses the dialog without calling the dismiss
 * listener the dialog stores, which only submit calls.
 */
package zendenia.tubemate.slide;

import android.view.View;

final class TextInputCancelListener implements View.OnClickListener {
    final TextInputDialog dialog;

    TextInputCancelListener(TextInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
