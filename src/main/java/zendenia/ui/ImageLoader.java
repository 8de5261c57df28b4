package zendenia.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import zendenia.file.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is capable of loading a bitmap from a URL, and stores them as files on the file system,
 * keeps a soft cache to speed up displays.
 */
@SuppressLint("DefaultLocale")
public final class ImageLoader {

    /** background worker */
    private Runnable worker;
    /** background worker thread */
    private Thread thread;

    /** cache of bitmaps. It must be soft so it can release the memory when necessary */
    HashMap cache;

    /** handler to the UI thread, to dispatch the loaded image on it's original thread */
    Handler handler;

    /** a list of pending requests */
    ArrayList queue;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this loader, and every
     * callback is posted there, so construct it on the UI thread.
     */
    public ImageLoader(){
        worker = new LoaderWorker(this);
        thread = new Thread(worker);
        handler = new Handler();
        queue = new ArrayList();
        cache = new HashMap();
    }

    /** release resources */
    public final void release() {
        // Once the thread is null, later load() calls return null at once and queue nothing.
        thread = null;
        handler = null;
        worker = null;
        for (Object aQueue : queue) {
            LoadRequest request = (LoadRequest) aQueue;
            request.url = null;
            request.callback = null;
            request.key = null;
        }
        queue.clear();
        queue = null;
        cache.clear();
        cache = null;
    }

    public final Bitmap load(String url, String fileName, LoadCallback callback) throws MalformedURLException {

        // A released loader returns null and never calls the callback.
        if (thread == null){
            return null;
        }

        // test if have it in the memory cache
        if (cache.containsKey(fileName)) {
            // A cleared soft reference or a recycled bitmap is dropped from the map, so the
            // request falls through to a reload.
            SoftReference ref = (SoftReference) cache.get(fileName);
            if (ref != null) {
                Bitmap pic = (Bitmap) ref.get();
                if (pic != null && !pic.isRecycled())
                    return pic;
                else
                    cache.remove(fileName);
            }
        }

        // request a background load
        LoadRequest request = new LoadRequest(this);
        request.url = url;
        request.callback = callback;
        request.key = fileName;
        queue.add(request);

        // A Thread can be started only once, so after the worker drains the queue and ends, a new
        // Thread wraps the same worker.
        if (thread.getState() == Thread.State.NEW)
            thread.start();
        else if (thread.getState() == Thread.State.TERMINATED) {
            thread = new Thread(worker);
            thread.start();
        }
        // A queued request returns null; the bitmap arrives later through the callback.
        return null;
    }

    /** load a bitmap from network, and save the file to the file system (cache), return a bitmap */
    public static Bitmap downloadAndDecode(String urlString, String fileName) throws IOException {
        // downloads the file in case no previous download
        InputStream stream = null;
        File output = new File(fileName);
        // An existing file is reused without any network access. The file name is also the memory
        // cache key.
        if (!output.exists()) {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            conn.connect();

            stream = conn.getInputStream();
            BufferedOutputStream wr = null;
            try {
                output = FileUtils.createFile(fileName);
                wr = new BufferedOutputStream(new FileOutputStream(output));
                byte[] buffer = new byte[512];
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    wr.write(buffer, 0, read);
                }
            } finally {
                try {
                    stream.close();
                } finally {
                    if (wr != null)
                        wr.close();
                }
            }
        }

        // decodes the pic
        Bitmap pic = null;
        // Catching Throwable also swallows OutOfMemoryError, and any decode error counts as no
        // bitmap.
        try {
            pic = BitmapFactory.decodeFile(output.getAbsolutePath());
        }
        catch (Throwable e) {
            // nothing
        }

        // on error, delete cached file
        if (pic == null) {
            // Deleting the file forces a fresh download on the next request.
            output.delete();
        }
        else if (pic.isRecycled()) {
            output.delete();
            pic = null;
        }

        // The stream is set only on the download path.
        if (stream != null){
            try {
                stream.close();
            }
            catch (IOException e) {
                // ignore
            }
        }

        return pic;
    }
}
