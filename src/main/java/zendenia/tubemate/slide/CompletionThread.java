/*
 * Runs on a background thread that TubeMateHandler starts for command 102. It refreshes the
 * download service's list, notifies listeners and shows a completed message.
 */
package zendenia.tubemate.slide;

final class CompletionThread extends Thread {

	final TubeMateHandler handler;
	
	CompletionThread(TubeMateHandler handler) {
		this.handler = handler;
	}

	public final void run() {
        // Does nothing, not even the message, when downloadService is null.
        if(handler.mate.downloadService != null) {
        	handler.mate.downloadService.refreshList();
            handler.mate.downloadService.notifyListChanged();
            handler.mate.showMessageRes(R.string.w_completed);
        }
    }
}
