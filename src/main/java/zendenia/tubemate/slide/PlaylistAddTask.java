package zendenia.tubemate.slide;

import java.util.ArrayList;

import zendenia.tubemate.downloads.VideoInfo;

/**
 * Untitled entries go to showTitlePrompt. Titled entries are routed by the action code: 100018
 * asks for the MP3 download, 100140/100141 for the AAC one, and every other code starts a download.
 */
final class PlaylistAddTask implements Runnable {
  final MediaActionHandler owner;
  private final ArrayList items;
  private final int action;

  PlaylistAddTask(MediaActionHandler mediaActionHandler, ArrayList items, int action) {
    this.owner = mediaActionHandler;
    this.items = items;
    this.action = action;
  }

  @Override
  public void run() {
    for (VideoInfo info: (ArrayList<VideoInfo>)items) {
      if (info.title == null) {
        owner.tubeMate.showTitlePrompt(info, action);
      } else {
        if (action == 100018) {
          TubeMate.confirmMp3Download(owner.tubeMate, info, action);
        } else if (action == 100140 ||
                   action == 100141) {
          TubeMate.confirmAacDownload(owner.tubeMate, info, action);
        } else {
          owner.tubeMate.startDownload(info, action);
        }
      }
    }
  }
}
