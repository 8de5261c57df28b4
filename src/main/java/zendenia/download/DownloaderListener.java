package zendenia.download;

import android.os.Bundle;

/**
 * Receives the progress of a Downloader transfer.
 */
public interface DownloaderListener {

    /** The total length in bytes, resume offset included. */
    void onTotalLength(long totalLength);

    /**
     * Status codes: 1 connecting, 2 transferring, 4 done, 10 merging ("prg" = percent),
     * 1000 retrying ("prg" = attempt number). params may be null.
     */
    void onStatus(int code, Bundle params);

    /** Bytes received so far and the ranges ([start, current, end] each); ranges may be null. */
    void onProgress(long readBytes, long[][] ranges);

    /** Returning false stops the transfer. */
    boolean shouldContinue();
}
