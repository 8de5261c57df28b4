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
  final TubeMate tubeMate_;
  private ArrayList selectedItems_;
  protected Dialog dialog_;
  protected GridView gridView_;
  VideoInfo selectedPlaylist_;

  public MediaActionHandler(TubeMate tubeMate) {
    tubeMate_ = tubeMate;
    selectedItems_ = null;
    selectedPlaylist_ = null;
  }

  /**
   * Keeps the caller's list by reference. setItem and release clear that same list.
   */
  public void setItems(ArrayList items) {
    selectedItems_ = items;
  }

  public void setItem(DownloadItem item) {
    if (selectedItems_ == null) selectedItems_ = new ArrayList();
    else selectedItems_.clear();
    selectedItems_.add(item);
  }

  public void release() {
    if (selectedPlaylist_ != null) {
      selectedPlaylist_.reset();
      selectedPlaylist_ = null;
    }

    if (selectedItems_ != null) {
      for (Object item : selectedItems_)
        DownloadItem.noOp();
      selectedItems_.clear();
      selectedItems_ = null;
    }
  }

  /**
   * Uses 6 columns in landscape and 3 otherwise.
   */
  public void onConfigurationChanged(Configuration newConfig) {
    if (gridView_ != null) {
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        gridView_.setNumColumns(6);
      } else {
        gridView_.setNumColumns(3);
      }
    }
  }

  public void onOptionSelected(int option, int id) {
    if (tubeMate_.destroyed) return;

    // Options act only while a resolved item is held, and the dialog is dismissed either way.
    if (selectedPlaylist_ != null) {
      if (option == 1001 ||
          option == 1002 ||
          option == 1008) {
        // For these three options, a format whose index 4 is nonzero shows the warning and returns
        // before the dialog is dismissed.
        int format[] = VideoResolver.findFormat(id);
        if (format != null && format[4] != 0) {
          tubeMate_.confirmThen(R.string.com_warn_not_supported, null);
          return;
        }
      }

      switch (option) {
        case 8:
          tubeMate_.showNotice();
          break;
        case 1000: // Add playlist entries to downloads
          tubeMate_.handler.post(new PlaylistAddTask(this, tubeMate_.getExtracted(selectedPlaylist_), id));
          break;
        case 1001: // Play playlist
          tubeMate_.playListAny(tubeMate_.getExtracted(selectedPlaylist_), id);
          break;
        case 1002: // Play playlist as audio
          tubeMate_.mediaPlayerManager.playList(0, tubeMate_.getExtracted(selectedPlaylist_), id);
          if (tubeMate_.tracker != null) {
            tubeMate_.tracker.c("play", "A/I/ResDlg");
          }
          break;
        case 1008: // Add current playlist items to playlist
          if (selectedPlaylist_.siteId == 0) {
            tubeMate_.showMessageRes(R.string.playlist_unable_to_add_playlist);
          } else {
            tubeMate_.sidePanel.a(selectedPlaylist_, id);
          }
          break;
      }
    }
    if (dialog_ != null) {
      dialog_.dismiss();
    }
  }

  @Override
  public void onResult(int action, VideoInfo videoInfo, int statusCode, Exception exception) {
    if (tubeMate_.destroyed) return;
    tubeMate_.requestReload();
    // A status of 0 is success. Anything else falls through to the error message below.
    if (statusCode == 0) {
      switch (action) {
        case 1:
        case 2: {
          // Results without formats are dropped but still reach the baseTime step.
          if (tubeMate_.destroyed || videoInfo == null || videoInfo.formatCount() == 0) break;

          selectedPlaylist_ = videoInfo;
          // When dialog_ is already set, a new result only replaces selectedPlaylist_.
          if (dialog_ == null) {
            ResolutionHolder opt = new ResolutionHolder(this);
            // Adds one entry per formatTable row that videoInfo has with a title. Row [0] is the
            // format code, [1] the extension string and [3] an optional extra label. Titles read
            // "desc(EXT)" or "desc(EXT, extra)", and m4a is shown with the aac string.
            for (int number = 0; number < VideoResolver.formatTable.length; number++) {
              ImageItem format = videoInfo.findFormat(VideoResolver.formatTable[number][0]);
              if (format == null || format.title == null) continue;
              int[] item = VideoResolver.formatTable[number];
              String itemTitle =
                  String.format("%s(%s%s)", format.desc, tubeMate_.getString(
                      item[1] == R.string.ext_m4a ? R.string.ext_aac
                          : item[1]).toUpperCase(Locale.ENGLISH),
                      item[3] != 0 ? String.format(", %s",
                          tubeMate_.getString(item[3])) : "");
              opt.formats.add(itemTitle);
              opt.resolutionCodes.add(format.icon);
            }

            // CrashLogTask runs 2000 ms later.
            tubeMate_.handler.postDelayed(new CrashLogTask(this), 2000);
            tubeMate_.runOnUiThread(new ResolutionDialogSetup(this, opt));
          }
          break;
        }
        case 3: {
          if (selectedItems_ != null && selectedItems_.size() > 0) {
            // Without entries, the result goes to the first selected item. Otherwise each request
            // is matched into entries by a VideoInfo built from its type and url, and unmatched
            // requests are skipped. nativeEngine is used when it is set.
            if (videoInfo.entries == null) { // Single video with resolver
              if (AppSettings.nativeEngine != null)
                AppSettings.nativeEngine.s(videoInfo, (DownloadItem) selectedItems_.get(0));
              else tubeMate_.addToDownloadImpl(videoInfo, (DownloadItem) selectedItems_.get(0));
            } else {
              for (DownloadItem request : (ArrayList<DownloadItem>) selectedItems_) {
                int index = videoInfo.entries.indexOf(new VideoInfo(request.type, request.url));
                if (index == -1) continue;
                VideoInfo entry = (VideoInfo) videoInfo.entries.get(index);
                if (AppSettings.nativeEngine != null)
                  AppSettings.nativeEngine.s(entry, request);
                else tubeMate_.addToDownloadImpl(entry, request);
              }
            }
          }
        }
        break;
      }
      // Runs while baseTime is still 0, then stores linkResolver.a() in it.
      if (tubeMate_.baseTime == 0) {
        tubeMate_.showMedia300();
        tubeMate_.baseTime = tubeMate_.linkResolver.a();
      }
      return;
    }

    // Shows the message of a TubeMateException, the toString of any other exception, or parser_err
    // when there is none.
    tubeMate_.showMessageText(exception != null ?
            (exception instanceof TubeMateException ?
                exception.getMessage() : exception.toString()) :
            tubeMate_.getString(R.string.parser_err));
    CompatUtils.b(tubeMate_.webView);
  }

  @Override
  public void onProgress(int percent) {
    if (tubeMate_.destroyed) return;
    tubeMate_.handler.a(percent);
  }

  @Override
  public void onStatus(String message) {
    // Status text is set on the UI thread.
    tubeMate_.runOnUiThread(new ProgressMessageSetter(this, message));
  }

  @Override
  public boolean isCancelled() {
    // Reports cancelled once the progress dialog is gone or no longer showing.
    return tubeMate_.progressDialog == null ||
        !tubeMate_.progressDialog.isShowing();
  }
}
