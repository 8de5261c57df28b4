/*
 * Starts streaming a list of videos at a format code. A list of more than one entry always goes to
 * the internal media player. A single entry also goes there unless the pf.ui.internalplayer
 * preference is false, in which case the chosen format's address is opened in an external video
 * app. Every branch that plays records a stream action with the tracker when one is set: V/I for
 * internal, V/E for external.
 */
package zendenia.tubemate.slide;

import android.content.Intent;
import android.net.Uri;

import zendenia.tubemate.downloads.ImageItem;
import zendenia.tubemate.downloads.VideoInfo;

import java.util.ArrayList;

final class StreamLaunchRunnable implements Runnable {

    final TubeMate mate;
    private final ArrayList list;
    private final int formatCode;

    StreamLaunchRunnable(TubeMate activity, ArrayList list, int formatCode) {
        this.mate = activity;
        this.list = list;
        this.formatCode = formatCode;
    }

    @Override
    public final void run() {
        if (list.size() > 1) {
            this.mate.mediaPlayerManager.playList(1,
                    this.list, this.formatCode);

            if (this.mate.tracker != null)
                this.mate.tracker.trackAction("stream", "V/I");
        } else {
            // The preference defaults to true, so the internal player is used when it was never
            // set.
            if (this.mate.prefs.getBoolean("pf.ui.internalplayer", true)) {
                this.mate.mediaPlayerManager.playList(1,
                        this.list, this.formatCode);

                if (this.mate.tracker != null)
                    this.mate.tracker.trackAction("stream", "V/I");
            } else {
                VideoInfo entry = (VideoInfo) this.list.get(0);
                ImageItem item = entry.findFormat(this.formatCode);

                // If the entry has no item for the format code, nothing plays and nothing is
                // tracked.
                if (item != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(item.title), "video/*");
                        intent.putExtra("TubeMate", true);
                        intent.putExtra(Intent.EXTRA_TITLE, entry.title);
                        this.mate.startActivity(intent);

                        if (this.mate.tracker != null)
                            this.mate.tracker.trackAction("stream", "V/E");
                    } catch (Exception e) {
                        this.mate.mediaPlayerManager.playList(1, this.list, this.formatCode);

                        if (this.mate.tracker != null)
                            this.mate.tracker.trackAction("stream", "V/I");
                    }
                }
            }
        }
    }
}
