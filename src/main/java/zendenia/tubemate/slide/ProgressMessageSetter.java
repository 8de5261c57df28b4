package zendenia.tubemate.slide;

/**
 * Sets the progress dialog text on the thread it is posted to. It is skipped if the dialog is
 * already gone.
 */
final class ProgressMessageSetter implements Runnable {
    final MediaActionHandler owner;
    private final String message;

    ProgressMessageSetter(final MediaActionHandler mediaActionHandler, final String message2) {
        owner = mediaActionHandler;
        message = message2;
    }

    @Override
    public final void run() {
        if (owner.tubeMate.progressDialog != null) {
            owner.tubeMate.progressDialog.setMessage(message);
        }
    }
}
