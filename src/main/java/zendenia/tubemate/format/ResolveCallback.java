/*
 * Callback contract for one resolve run: progress, status text, a final result and a cancel poll.
 */
package zendenia.tubemate.format;

import zendenia.tubemate.downloads.VideoInfo;

public interface ResolveCallback {
    public void onResult(int id, VideoInfo info, int resultCode, Exception ex);
    public void onProgress(int callback);
    public void onStatus(String status);
    public boolean isCancelled();
}
