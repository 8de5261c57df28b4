/*
 * Carries a freshly decoded bitmap from the worker thread to the handler thread, where run passes
 * it to the request's callback.
 */
package zendenia.ui;

import android.graphics.Bitmap;

final class LoadedDelivery implements Runnable {
    final LoaderWorker worker;
    private final LoadRequest request;
    private final Bitmap bitmap;

    LoadedDelivery(LoaderWorker worker, LoadRequest request, Bitmap pic) {

        this.worker = worker;
        this.request = request;
        bitmap = pic;
    }

    public final void run() {
        if (request.callback != null) {
            request.callback.onLoaded(bitmap);
        }
    }

}
