/*
 * Runs on the handler to show the title prompt: an open dialog gets its text replaced, otherwise a
 * new dialog is built with the text and a dismiss listener that continues the download.
 */
package zendenia.tubemate.slide;

import android.widget.EditText;

final class TitlePromptRunnable implements Runnable {
    final TitlePromptController owner;
    private final String text;

    TitlePromptRunnable(final TitlePromptController titlePromptController, final String text) {
        owner = titlePromptController;
        this.text = text;
    }

    @Override
    public final void run() {
        if (!owner.owner.destroyed) {
            if (owner.titleDialog != null) {
                try {
                    final EditText editText = (EditText) owner.titleDialog.findViewById(R.id.input_text);
                    editText.setText(text);
                } catch (Exception ex) {
                }
            } else {
                owner.titleDialog = new TextInputDialog(owner.owner, R.string.parser_enter_video_title);
                // Null or empty text leaves the input as the dialog sets it, as when the prompt
                // reopens after an empty title.
                if (text != null && text.length() > 0) {
                    owner.titleDialog.setInputText(text);
                }
                owner.titleDialog.setOnDismissListener(new TitlePromptDismissListener(this));
            }
            owner.titleDialog.show();
        }
    }
}
