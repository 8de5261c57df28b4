/*
 * Runs one resolve request off the caller's thread. A single item goes straight to resolveItems
 * with async true, which reports its own result. A playlist item (non-null entries) is loaded,
 * then each entry is resolved in turn with async false, and one result is reported for the whole
 * list. The task stops without reporting once owner.context turns null or an entry returns 3.
 */
package zendenia.tubemate.format;

import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.slide.R;

import java.util.ArrayList;

final class ResolveTask implements Runnable {
    final VideoResolver owner;
    private int itag;
    private VideoInfo item;
    private ResolveCallback callback;

    public ResolveTask(VideoResolver _owner, int _itag, VideoInfo _item, ResolveCallback _callback) {
        owner = _owner;
        itag = _itag;
        item = _item;
        callback = _callback;
    }

    @Override
    public void run() {
        if (callback != null && owner.context != null) {
            if (item.entries != null) {
                if (callback != null) {
                    callback.onStatus(owner.context.getString(R.string.parser_analyze_playlist));
                    if (item.cachedThumbUrl != null)
                        owner.pageParser.loadPlaylist(item);
                    if (owner.context == null) return;

                    // An empty playlist after loading is reported as code 1.
                    if (item.entries.size() == 0) {
                        callback.onResult(itag, item, 1, null);
                    } else {
                        ArrayList<VideoInfo> v = new ArrayList<VideoInfo>();
                        // resolveItems may swap slot 0 for a cached instance, so the entry is read
                        // back from the array after the call.
                        VideoInfo[] tempCol = new VideoInfo[1];
                        for (int i = 0, iLen = item.entries.size(); i<iLen; i++) {
                            tempCol[0] = item.entries.get(i);
                            String msg = String.format("%s (%d/%d)\n: %s", owner.context.getString(R.string.parser_analyze_video), i+1, iLen, tempCol[0].title);
                            callback.onStatus(msg);
                            int iResult = owner.resolveItems(itag, tempCol, callback, false);
                            if (iResult == 0) {
                                v.add(tempCol[0]);
                                // The playlist takes the first successful entry's formats when it
                                // has none of its own.
                                if (item.formatCount() == 0)
                                    item.formats = tempCol[0].formats;
                            }
                            else if (iResult == 3)
                                return;
                            if (owner.context == null) return;
                        }
                        // Failed entries are dropped. For example, 5 entries with 2 failures give
                        // the title suffix "(3 videos)" and code 0, and with no entries left the
                        // code is 1.
                        item.entries = v;
                        item.title = String.format("%s (%d videos)", item.title, item.entries.size());
                        callback.onResult(itag, item, (item.entries.size() == 0) ? 1 : 0, null);
                    }
                }
            } else {
                owner.resolveItems(itag, new VideoInfo[] { item }, callback, true);
            }
        }
    }

}
