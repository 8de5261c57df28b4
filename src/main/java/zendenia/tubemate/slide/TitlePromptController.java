/*
 * Holds the video, format code and action for a download that still needs a title, and posts the
 * prompt to the activity's handler; the dismiss listener reads these fields to carry on.
 */
package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.VideoInfo;

public final class TitlePromptController {
    final TubeMate owner;
    VideoInfo video;
    int formatCode;
    int action;
    protected TextInputDialog titleDialog;

    public TitlePromptController(final TubeMate owner, final VideoInfo video, final int formatCode) {
        this.owner = owner;
        this.video = video;
        this.formatCode = formatCode;
        // 1000 selects the download branch in the dismiss listener; 1008 queues to the playlist.
        action = 1000;
        titleDialog = null;
    }

    public final void showTitlePrompt(final String s) {
        if (owner.handler != null) {
            owner.handler.post(new TitlePromptRunnable(this, s));
        }
    }
}
