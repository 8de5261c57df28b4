/*
 * Applies a sort choice. The clicked index becomes the global DownloadItem.sortMode, and when an
 * adapter exists the list is re-sorted, redrawn, scrolled to the top, and the choice is saved.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.EntryComparator;

final class SortChoiceListener implements DialogInterface.OnClickListener {
  final ShowSortDialogRunnable owner;

  SortChoiceListener(ShowSortDialogRunnable owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dlg, int which) {
    // sortMode changes even when there is no adapter, but in that case the choice is neither
    // applied to the list nor saved.
    DownloadItem.sortMode = which;
    if (this.owner.mate.itemAdapter != null) {
      EntryComparator comparator = new EntryComparator();
      this.owner.mate.itemAdapter.sort(comparator);
      this.owner.mate.itemAdapter.notifyDataSetChanged();
      this.owner.mate.listView.invalidateViews();
      this.owner.mate.listView.scrollTo(0, 0);
      // Saved as a string in preferences and also written to the settings file.
      this.owner.mate.prefs.edit().putString("pref_sort", String.valueOf(which)).commit();
      TubeMatePref.saveSettingsFile(this.owner.mate.prefs);
    }
  }
}
