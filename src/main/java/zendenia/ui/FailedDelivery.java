/*
 * Posted by the worker when download or decoding fails, so the request's callback hears onFailure
 * on the handler's thread.
 */
package zendenia.ui;

final class FailedDelivery implements Runnable {
    final LoaderWorker worker;
    private final LoadRequest request;

    FailedDelivery(LoaderWorker worker, LoadRequest request) {

        this.worker = worker;
        this.request = request;
    }

    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onFailure();
        }
    }

}
