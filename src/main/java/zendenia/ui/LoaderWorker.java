package zendenia.ui;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;

final class LoaderWorker implements Runnable {
    final ImageLoader loader;

    LoaderWorker(ImageLoader loader) {

        this.loader = loader;
    }

    @Override
    public final void run() {
        LoadRequest request;
        // Drains the queue until it is empty, then run ends and the thread terminates. load()
        // starts a new one for the next request.
        synchronized (this) {
            // The queue becomes null on release, which stops the loop.
            while ((loader.queue != null && loader.queue.size() > 0)) {
                // gets the first element in the queue
                request = (LoadRequest) loader.queue.remove(0);
                if (request != null) {

                    // in case of cache already exists
                    if (loader.cache.containsKey(request.key) && loader.cache.get(request.key) != null && loader.handler != null) {
                        loader.handler.post(new CachedDelivery(this, request));
                        continue;
                    }

                    // load the requested bitmap from file system
                    try {
                        Bitmap pic = ImageLoader.downloadAndDecode(request.url, request.key);
                        // A null bitmap posts nothing, so the callback hears nothing.
                        if (pic != null && loader.handler != null) {
                            // put bitmap in the memory cache
                            loader.cache.put(request.key, new SoftReference(pic));
                            loader.handler.post(new LoadedDelivery(this, request, pic));
                        }
                    }
                    catch (Exception e) {
                        // Only these cases report failure. Any other exception is dropped, and the
                        // callback gets neither onLoaded nor onFailure.
                        if ((e instanceof MalformedURLException) || (e instanceof FileNotFoundException)
                                || ((e instanceof IOException) && (e.getMessage() != null) && e.getMessage().toLowerCase().contains("invalid"))) {
                            if (loader.handler != null) {
                                loader.handler.post(new FailedDelivery(this, request));
                            }
                        }
                    }
                }
            }
        }
    }

}
