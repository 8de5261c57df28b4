/*
 * Runnable that puts the string captured at construction into the DownloadDialog's status view
 * when it runs.
 */
package zendenia.tubemate.slide;

final class DialogTextSetter implements Runnable {
     final DownloadDialog dialog;
     private final String text;

     DialogTextSetter(DownloadDialog owner, String text) {
          dialog = owner;
          this.text = text;
     }

     public final void run() {
    	 dialog.statusView.setText(text);
     }
}
