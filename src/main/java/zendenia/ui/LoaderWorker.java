package zendenia.ui;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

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
                        // A null bitmap reports failure, like an exception does.
                        if (pic != null && loader.handler != null) {
                            // put bitmap in the memory cache
                            loader.cache.put(request.key, new SoftReference(pic));
                            loader.handler.post(new LoadedDelivery(this, request, pic));
                        } else if (loader.handler != null) {
                            loader.handler.post(new FailedDelivery(this, request));
                        }
                    }
                    catch (Exception e) {
                        // Every exception reports failure, so the callback always hears back.
                        if (loader.handler != null) {
                            loader.handler.post(new FailedDelivery(this, request));
                        }
                    }
                }
            }
        }
    }

}
