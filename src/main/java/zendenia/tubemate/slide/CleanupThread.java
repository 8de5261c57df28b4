/*
 * Runs in the background to delete leftover files. It removes .tmp files from the video and mp3
 * temp folders, clears the ad folder, and deletes any thumbnail or .inf file that no download item
 * claims. Matching uses a cloned snapshot of the download service's items. Each item is removed
 * from the snapshot once it claims a file, so it can claim at most one file per pass. Any
 * exception ends the sweep silently.
 */
package zendenia.tubemate.slide;

import zendenia.file.ExtensionFileFilter;
import zendenia.file.FileUtils;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.DownloadItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;

final class CleanupThread extends Thread {
  final TubeMate mate;

  CleanupThread(TubeMate mate) {
    this.mate = mate;
  }

  @Override
  public final void run() {
    if (!this.mate.destroyed) {
      try {
        TmpFileFilter tmpFileFilter = new TmpFileFilter(this);
        // When the folder preferences are unset, Video and mp3 under the storage root are used.
        FileUtils.deleteMatching(this.mate.prefs.getString("pref_folder", AppSettings.storageRoot + "/Video") + "/.temp", tmpFileFilter);
        FileUtils.deleteMatching(this.mate.prefs.getString("pref_storage_mp3_", AppSettings.storageRoot + "/mp3") + "/.temp", tmpFileFilter);
        FileUtils.deleteMatching(AppSettings.appDataDir + "/ad", null);
        File[] thumbFiles = new File(AppSettings.imageDir).listFiles(new ExtensionFileFilter(new String[]{"jpg"}));
        // The clone lets matched items be removed without touching the service's own list.
        ArrayList<DownloadItem> thumbItems = (ArrayList) this.mate.downloadService.getItems().clone();
        if (thumbFiles != null) {
          for (File thumbFile : thumbFiles ) {
            DownloadItem matched = null;
            Iterator<DownloadItem> downloadItemIterator = thumbItems.iterator();

            while (downloadItemIterator.hasNext()) {
              DownloadItem downloadItem = downloadItemIterator.next();
              if (downloadItem.kind == -2) continue; // the list's ad row has no file
              String fileName = thumbFile.getName();
              // Strips the last extension, e.g. "abc.jpg" gives "abc". A name with no dot makes
              // substring throw, which ends the whole sweep.
              String fn = fileName.substring(0, fileName.lastIndexOf('.'));

              // A thumbnail matches if its name equals either the item's url or its base name.
              if (fn.equals(downloadItem.url) || fn.equals(downloadItem.getBaseName())) {
                matched = downloadItem;
                break;
              }
            }

            if (matched != null) {
              thumbItems.remove(matched);
            } else {
              thumbFile.delete();
            }
          }
        }
        FileUtils.deleteMatching(AppSettings.appDataDir + "/ad", null);
        FilenameFilter infFilter = new InfFilenameFilter(this);
        File[] infFiles = new File(AppSettings.appDataDir + "/inf").listFiles(infFilter);
        // A fresh clone is taken because the thumbnail pass removed matched items from the first
        // one.
        ArrayList<DownloadItem> infItems = (ArrayList) this.mate.downloadService.getItems().clone();
        if (infFiles != null) {
          int infLength = infFiles.length;

          for (int i = 0; i < infLength; ++i) {
            File infFile = infFiles[i];
            DownloadItem matched = null;
            Iterator<DownloadItem> downloadItemIterator = infItems.iterator();

            while (downloadItemIterator.hasNext()) {
              DownloadItem downloadItem = downloadItemIterator.next();
              if (downloadItem.kind == -2) continue; // the list's ad row has no file
              String fileName = infFile.getName();
              String fn = fileName.substring(0, fileName.lastIndexOf('.'));

              // .inf files match on the base name only.
              if (fn.equals(downloadItem.getBaseName())) {
                matched = downloadItem;
                break;
              }
            }

            if (matched != null) {
              infItems.remove(matched);
            } else {
              infFile.delete();
            }
          }
        }
      } catch (Exception e) {
      }
    }
  }
}
