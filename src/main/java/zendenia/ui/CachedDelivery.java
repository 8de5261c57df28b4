/*
 * Runs on the loader's handler thread to hand a request's callback the bitmap already held in the
 * memory cache under its key.
 */
package zendenia.ui;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

final class CachedDelivery implements Runnable {
    final LoaderWorker worker;
    private final LoadRequest request;

    CachedDelivery(LoaderWorker worker, LoadRequest request) {

        this.worker = worker;
        this.request = request;
    }

    public final void run() {
        if (request.callback != null && worker.loader.cache != null) {

            // notify the callback on the original (UI) thread
            SoftReference p = (SoftReference) worker.loader.cache.get(request.key);
            if (p != null) {
                // A cleared soft reference passes null here; a missing entry skips the callback
                // entirely.
                request.callback.onLoaded((Bitmap) p.get());
            }
        }
    }

}
