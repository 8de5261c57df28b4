/*
 * Receives resolver callbacks and the option the user picks from the resolution dialog, and routes
 * both to the main activity. A successful action 1 or 2 result is stored in selectedPlaylist; if
 * no dialog exists yet, a list of format labels and codes is built and handed to the UI thread.
 * The option picked later reads selectedPlaylist to add, play or file its entries. An action 3
 * result is matched against the items queued through setItem or setItems to finish their
 * downloads, and release clears both pieces of shared state. onResult, onProgress and
 * onOptionSelected return at once after the activity is destroyed.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.content.res.Configuration;
import android.widget.GridView;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.TubeMateException;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.ImageItem;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.format.ResolveCallback;
import zendenia.tubemate.format.VideoResolver;
import zendenia.util.CompatUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class MediaActionHandler implements ResolveCallback {
  final TubeMate tubeMate;
  /**
   * Download requests waiting for an action 3 result; onResult casts each element to DownloadItem,
   * so only DownloadItem instances belong here.
   */
  private ArrayList selectedItems_;
  protected Dialog dialog;
  protected GridView gridView;
  /**
   * Latest successful action 1 or 2 result; onOptionSelected acts only while this is non-null.
   */
  VideoInfo selectedPlaylist;

  public MediaActionHandler(TubeMate tubeMate) {
    this.tubeMate = tubeMate;
    selectedItems_ = null;
    selectedPlaylist = null;
  }

  /**
   * Keeps the caller's list itself, so a later setItem or release clears that same list.
   */
  public void setItems(ArrayList items) {
    selectedItems_ = items;
  }

  public void setItem(DownloadItem item) {
    // The list is reused when present, so afterwards it holds exactly this one item.
    if (selectedItems_ == null) selectedItems_ = new ArrayList();
    else selectedItems_.clear();
    selectedItems_.add(item);
  }

  public void release() {
    if (selectedPlaylist != null) {
      selectedPlaylist.reset();
      selectedPlaylist = null;
    }

    if (selectedItems_ != null) {
      selectedItems_.clear();
      selectedItems_ = null;
    }
  }

  public void onConfigurationChanged(Configuration newConfig) {
    if (gridView != null) {
      // Six columns in landscape and three in any other orientation; nothing happens before the
      // grid exists.
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        gridView.setNumColumns(6);
      } else {
        gridView.setNumColumns(3);
      }
    }
  }

  public void onOptionSelected(int option, int id) {
    if (tubeMate.destroyed) return;

    // Without a resolved result every option only dismisses the dialog.
    if (selectedPlaylist != null) {
      if (option == 1001 ||
          option == 1002 ||
          option == 1008) {
        // For the three play and file options, a format whose fifth field is non-zero shows a
        // warning and returns before the dialog is dismissed.
        int format[] = VideoResolver.findFormat(id);
        if (format != null && format[4] != 0) {
          tubeMate.confirmThen(R.string.com_warn_not_supported, null);
          return;
        }
      }

      switch (option) {
        case 8:
          tubeMate.showShareDialog();
          break;
        case 1000: // Add playlist entries to downloads
          // PlaylistAddTask receives id as its action code and routes each wrapped entry by it.
          tubeMate.handler.post(new PlaylistAddTask(this, tubeMate.wrapList(selectedPlaylist), id));
          break;
        case 1001: // Play playlist
          tubeMate.playListAny(tubeMate.wrapList(selectedPlaylist), id);
          break;
        case 1002: // Play playlist as audio
          tubeMate.mediaPlayerManager.playList(0, tubeMate.wrapList(selectedPlaylist), id);
          if (tubeMate.tracker != null) {
            tubeMate.tracker.trackAction("play", "A/I/ResDlg");
          }
          break;
        case 1008: // Add current playlist items to playlist
          // A result with siteId 0 cannot be filed into a playlist, so a message is shown instead.
          if (selectedPlaylist.siteId == 0) {
            tubeMate.showMessageRes(R.string.playlist_unable_to_add_playlist);
          } else {
            // The side panel keeps the result and format as a pending item until the user taps a
            // playlist.
            tubeMate.sidePanel.queuePendingPlaylist(selectedPlaylist, id);
          }
          break;
      }
    }
    // Reached for every option code, including ones no case matches.
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  @Override
  public void onResult(int action, VideoInfo videoInfo, int statusCode, Exception exception) {
    if (tubeMate.destroyed) return;
    // The progress dialog is dismissed on success and on failure alike.
    tubeMate.dismissProgressDialog();
    if (statusCode == 0) {
      switch (action) {
        case 1:
        case 2: {
          // An empty or missing result ends this case silently and leaves selectedPlaylist
          // unchanged.
          if (tubeMate.destroyed || videoInfo == null || videoInfo.formatCount() == 0) break;

          selectedPlaylist = videoInfo;
          // When dialog is already set, a new result only replaces selectedPlaylist.
          if (dialog == null) {
            ResolutionHolder opt = new ResolutionHolder(this);
            // Each formatTable row present in the result with a title adds one label and one code
            // in table order, keeping formats and resolutionCodes parallel. The label is desc
            // followed by the uppercased extension in parentheses, with m4a shown as aac and a
            // comma and extra string added when item[3] is non-zero; desc "720p" with extension
            // "mp4" and no extra gives "720p(MP4)".
            for (int number = 0; number < VideoResolver.formatTable.length; number++) {
              ImageItem format = videoInfo.findFormat(VideoResolver.formatTable[number][0]);
              if (format == null || format.title == null) continue;
              int[] item = VideoResolver.formatTable[number];
              String itemTitle =
                  String.format("%s(%s%s)", format.desc, tubeMate.getString(
                      item[1] == R.string.ext_m4a ? R.string.ext_aac
                          : item[1]).toUpperCase(Locale.ENGLISH),
                      item[3] != 0 ? String.format(", %s",
                          tubeMate.getString(item[3])) : "");
              opt.formats.add(itemTitle);
              opt.resolutionCodes.add(format.icon);
            }

            // WebViewPauseResumeTask runs 2000 ms later.
            tubeMate.handler.postDelayed(new WebViewPauseResumeTask(this), 2000);
            tubeMate.runOnUiThread(new ResolutionDialogSetup(this, opt));
          }
          break;
        }
        case 3: {
          if (selectedItems_ != null && selectedItems_.size() > 0) {
            // A result without entries is a single video and is applied only to the first queued
            // item.
            if (videoInfo.entries == null) { // Single video with resolver
              if (AppSettings.nativeEngine != null)
                AppSettings.nativeEngine.s(videoInfo, (DownloadItem) selectedItems_.get(0));
              else tubeMate.finishDownload(videoInfo, (DownloadItem) selectedItems_.get(0));
            } else {
              for (DownloadItem request : (ArrayList<DownloadItem>) selectedItems_) {
                // Each request is looked up through a VideoInfo built from its type and url, so
                // matching depends on VideoInfo.equals; requests with no matching entry are
                // skipped.
                int index = videoInfo.entries.indexOf(new VideoInfo(request.type, request.url));
                if (index == -1) continue;
                VideoInfo entry = videoInfo.entries.get(index);
                if (AppSettings.nativeEngine != null)
                  AppSettings.nativeEngine.s(entry, request);
                else tubeMate.finishDownload(entry, request);
              }
            }
          }
        }
        break;
      }
      // Runs while baseTime is still 0, then stores linkResolver.getDefaultQuality() in it.
      if (tubeMate.baseTime == 0) {
        tubeMate.showMedia300();
        tubeMate.baseTime = tubeMate.linkResolver.getDefaultQuality();
      }
      return;
    }

    // On failure the message is the exception's own message for a TubeMateException, toString for
    // any other exception, and the generic parser error when no exception was passed.
    tubeMate.showMessageText(exception != null ?
            (exception instanceof TubeMateException ?
                exception.getMessage() : exception.toString()) :
            tubeMate.getString(R.string.parser_err));
    CompatUtils.resumeWebView(tubeMate.webView);
  }

  @Override
  public void onProgress(int percent) {
    if (tubeMate.destroyed) return;
    tubeMate.handler.sendProgress(percent);
  }

  @Override
  public void onStatus(String message) {
    tubeMate.runOnUiThread(new ProgressMessageSetter(this, message));
  }

  @Override
  public boolean isCancelled() {
    // Reports cancelled whenever no progress dialog is showing, including after onResult has
    // dismissed it.
    return tubeMate.progressDialog == null ||
        !tubeMate.progressDialog.isShowing();
  }
}
