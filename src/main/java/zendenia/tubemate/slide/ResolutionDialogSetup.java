/*
 * Builds and shows the resolution chooser: a list of the video's formats and a grid of action
 * items, then starts a thread that loads the thumbnail. The list and grid share one
 * SelectableAdapter, whose selectedPosition the list sets and the grid reads. The row stored for
 * this URL type is preselected, falling back down the format table when that code is not offered.
 * The dialog and grid are kept on the handler until the dismiss listener clears them.
 */
package zendenia.tubemate.slide;

import android.widget.GridView;
import android.widget.ListView;

import zendenia.tubemate.downloads.SelectableAdapter;
import zendenia.tubemate.format.VideoResolver;
import zendenia.util.AppUtils;
import zendenia.util.CompatUtils;

import java.util.ArrayList;

final class ResolutionDialogSetup implements Runnable {
    final MediaActionHandler holder;
    private final ResolutionHolder resolutions;

    ResolutionDialogSetup(final MediaActionHandler mediaActionHandler, final ResolutionHolder resolutions) {
        holder = mediaActionHandler;
        this.resolutions = resolutions;
    }

    @Override
    public final void run() {
        // If the activity was destroyed before this ran, no dialog is built.
        if (!holder.tubeMate.destroyed) {
            holder.dialog = TubeMate.createChooserDialog(holder.tubeMate, resolutions.formats, holder.selectedPlaylist.title,
                    VideoResolver.getPageUrl(holder.selectedPlaylist), R.layout.dlg_resolution);
            holder.dialog.setOnDismissListener(new ResolutionDismissListener(this));
            final ListView listView = (ListView) holder.dialog.findViewById(R.id.list_list);
            SelectableAdapter adp = (SelectableAdapter) listView.getAdapter();
            listView.setOnItemClickListener(new ResolutionListClickListener(this, adp));
            // The last chosen code is stored per URL type, under a key ending in that type; -1
            // means nothing is stored, so no preselection comes from it.
            final int previousResolution =
                    holder.tubeMate.prefs.getInt("l_dc_res" + holder.tubeMate.linkResolver.getCurrentUrlType(), -1);
            if (previousResolution != -1) {
                // resolutionCodes holds Integers, so the autoboxed code is found by value.
                int i = resolutions.resolutionCodes.indexOf(previousResolution);
                if (i == -1) {
                    // Step down the format table until a format offered for this video is found
                    final int lastRow = VideoResolver.formatTable.length - 1;
                    // Example: the stored code is in row 2 but not offered, so row 3's code is
                    // tried; itag now equals row 3's code, so the next pass tries row 4, and the
                    // walk goes on until a code is offered or the table ends.
                    int itag = previousResolution;
                    // When a row holds the current code, the next row's code is tried, and the
                    // next pass compares against it. The loop stops one row early so row + 1 stays
                    // in bounds. If no row matches, i stays -1.
                    for (int row = 0; row < lastRow; ++row) {
                        if (itag == VideoResolver.formatTable[row][0]) {
                            itag = VideoResolver.formatTable[row + 1][0];
                            i = resolutions.resolutionCodes.indexOf(itag);
                            if (i != -1) {
                                break;
                            }
                        }
                    }
                }
                // When no fallback matched, this stays -1, and the grid click listener then asks
                // the user to pick a row.
                adp.selectedPosition = i;
            }
            // A single format is always preselected, even over a stored choice, so an action can
            // be used without touching the list.
            if (resolutions.formats.size() == 1) {
                adp.selectedPosition = 0;
            }
            final ArrayList<ToolbarGridItem> list = new ArrayList<ToolbarGridItem>();
            list.add(new ToolbarGridItem(holder.tubeMate, 1000, R.string.w_download, R.drawable.btn_ol_download));
            list.add(new ToolbarGridItem(holder.tubeMate, 1001L,
                    String.format("%s(%s)", holder.tubeMate.getString(R.string.w_play), holder.tubeMate.getString(R.string.w_video)),
                    R.drawable.ic_playlist_video));
            list.add(new ToolbarGridItem(holder.tubeMate, 1002L,
                    String.format("%s(%s)", holder.tubeMate.getString(R.string.w_play), holder.tubeMate.getString(R.string.w_audio)),
                    R.drawable.ic_playlist_audio));
            // The playlist and share items appear only when selectedPlaylist.siteId is non-zero.
            if (holder.selectedPlaylist.siteId != 0) {
                list.add(new ToolbarGridItem(holder.tubeMate, 1008L, String.format("%s", holder.tubeMate.getString(R.string.w_playlist)), R.drawable.playlist));
            }
            if (holder.selectedPlaylist.siteId != 0) {
                list.add(new ToolbarGridItem(holder.tubeMate, 8, R.string.w_share, R.drawable.ic_menu_share));
            }
            // Cancel is added last, after the optional playlist and share items.
            list.add(new ToolbarGridItem(holder.tubeMate, 300, R.string.w_cancel, R.drawable.ic_menu_exit));
            holder.gridView = (GridView) holder.dialog.findViewById(R.id.dlg_resolution_grid);
            final ToolbarGridAdapter toolbarGridAdapter = new ToolbarGridAdapter(holder.tubeMate, list, R.layout.dlg_resolution_grid_item);
            holder.gridView.setAdapter(toolbarGridAdapter);
            holder.gridView.setOnTouchListener(new GridScrollTouchListener(this));
            // The code read above is passed on so the preference is rewritten only when the user
            // picks a different one.
            holder.gridView.setOnItemClickListener(new ResolutionItemClickListener(this, adp, resolutions, previousResolution));
            holder.gridView.setVerticalScrollBarEnabled(false);

            // Outside portrait the grid uses six columns; in portrait the layout's own column
            // count stays.
            if (!CompatUtils.isPortrait(holder.tubeMate.getWindowManager().getDefaultDisplay())) {
                holder.gridView.setNumColumns(6);
            }
            AppUtils.showFullWidth(holder.dialog);
            // Started after holder.dialog is set, because ThumbnailSetter finds the image view
            // through that field.
            new ThumbnailLoader(this).start();
        }
    }
}
