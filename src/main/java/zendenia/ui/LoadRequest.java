/*
 * Holds one queued load: URL, key (file path and cache key), callback.
 */
package zendenia.ui;

final class LoadRequest {
    public String url, key;
    public LoadCallback callback;
    final ImageLoader loader;

    LoadRequest(ImageLoader loader) {

        this.loader = loader;
    }
}
