/*
 * Sets the message of the activity's progress dialog when run; if no dialog is open at that
 * moment, the message is dropped.
 */
package zendenia.tubemate.slide;

final class ProgressMessageSetter implements Runnable {
    final MediaActionHandler owner;
    private final String message;

    ProgressMessageSetter(final MediaActionHandler mediaActionHandler, final String message) {
        owner = mediaActionHandler;
        this.message = message;
    }

    @Override
    public final void run() {
        if (owner.tubeMate.progressDialog != null) {
            owner.tubeMate.progressDialog.setMessage(message);
        }
    }
}
