/*
 * Drives the download list page. A tap, long tap or per-row button either plays an item at once or
 * opens a chooser whose entries are filtered from actionTable by the item's state, type, extension
 * and settings, and the picked entry routes back into runAction. Only one chooser exists at a
 * time; it is tracked in listDialog and cleared by DownloadListDismissListener. As a page listener
 * it hides the keyboard on each page change and, on page 1, posts AdapterRefreshTask until
 * refreshPending is set.
 */
package zendenia.tubemate.slide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.ConverterLauncher;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.format.VideoResolver;
import zendenia.ui.hscroll.HScrollView;
import zendenia.ui.hscroll.PageListener;
import zendenia.util.AppUtils;

import java.util.ArrayList;

public final class DownloadListManager implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PageListener
{
    final TubeMate        mate;
    private boolean                    active;
    /**
     * Set by AdapterRefreshTask and cleared only by resetRefresh; while it is true, onPageChanged
     * posts no refresh.
     */
    boolean                   refreshPending;
    /**
     * Non-null while an action chooser is showing.
     */
    Dialog                             listDialog;
    protected int                      selectedPosition;

    @Override
    public final boolean allowsNext() {
        // Returns true only when the web view is scrolled to its right edge. Example: content
        // width 1000, view width 400 and scrollX 600 give 0, so true; scrollX 500 gives 100, so
        // false.
        return this.mate.webView.getContentWidth() - this.mate.webView.getWidth() - this.mate.webView.getScrollX() <= 0;
    }

    // Row layout: action id, label, required state bits, then type, audio and flv filters
    public final int[][] actionTable;

    public DownloadListManager(TubeMate mate) {
        super();
        // Column 2 is ANDed with the item state, so 7 matches any state with bit 1, 2 or 4 set, 11
        // matches bits 1, 2 or 8, and 15 matches any of the four. In each filter column, 0 means
        // no filter, -1 drops matching items and any other value keeps only matching ones.
        this.actionTable = new int[][] { { 1011, R.string.dnlist_pause, 4, 0, 0, 0, 0, 0 }, { 1010, R.string.dnlist_resume, 2, 0, 0, 0, 0, 0 }, { 1014, R.string.dnlist_retry_postjob, 8, 0, 0, 0, 0, 0 }, { 1001, R.string.dnlist_play_video, 7, 0, -1, 0, 0, 1 }, { 1002, R.string.dnlist_play_music, 7, 0, 0, -1, 0, 1 }, { 1008, R.string.parser_add_playlist, 1, 0, 0, 0, 0, 0 }, { 1030, R.string.dnlist_go_website, 15, -1, 0, 0, 0, 1 }, { 2001, R.string.down_extract_audio, 1, 0, 0, 0, 0, 0 }, { 2002, R.string.dnlist_edit_info, 1, 0, 1, 0, 0, 0 }, { 1025, R.string.dnlist_move_to, 1, 0, 0, 0, 0, 0 }, { 1024, R.string.dnlist_move_ext, 1, 0, 0, 0, 0, 0 }, { 1023, R.string.w_rename, 1, 0, 0, 0, 0, 0 }, { 1020, R.string.dnlist_delete, 11, 0, 0, 0, 0, 0 }, { 1021, R.string.dnlist_remove_from_list, 11, 0, 0, 0, 0, 0 }, { 1022, R.string.dnlist_delete_caption, 1, 0, 0, 0, 0, 0 } };
        this.active = false;
        this.refreshPending = false;
        this.mate = mate;
    }

    public final void resetRefresh() {
        this.refreshPending = false;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        // Rows whose kind is -2 are ignored for taps and for long taps.
        final DownloadItem item = this.mate.itemAdapter.getItemAt(position);
        if (item != null && item.kind != -2) {
            this.handleItemTap(position);
        }
    }

    protected final void handleItemTap(final int selectedPosition) {
        // Taps act only while page 1 is current. A kind -1 row re-sorts the list. Any other item
        // whose state is not 4 plays at once, as music for an audio extension and as video
        // otherwise, and only state 4 opens the chooser.
        if (!this.mate.destroyed) {
            if (HScrollView.getCurrentPage() == 1) {
                this.selectedPosition = selectedPosition;
                final DownloadItem item = this.mate.itemAdapter.getItemAt(selectedPosition);
                if (item != null) {
                    if (item.kind == -1) {
                        this.mate.itemAdapter.applySort();
                    }
                    else if (item.state != 4) {
                        this.runAction(DownloadItem.isAudioExtension(item.getExtension()) ? 1002 : 1001, item);
                    }
                    else {
                        this.showActionDialog(item);
                    }
                }
            }
        }
    }

    private void showActionDialog(final DownloadItem downloadItem) {
        // Opens nothing while a chooser is already showing, while the first page is current, or
        // while the scroll view is being dragged.
        if (this.listDialog == null && !HScrollView.isFirstPage() && !this.mate.scrollView.dragging) {
            // labels and actionIds hold the label and the action id of a row at the same index;
            // ActionItemClickListener depends on that pairing.
            final ArrayList labels = new ArrayList();
            final ArrayList actionIds = new ArrayList();
            for (final int[] row : this.actionTable) {
                // Example for a state 1, type 0 mp4 item without captions: pause, resume and retry
                // fail the mask. Both play rows pass. Go website is dropped by its type filter,
                // edit info because it needs an audio extension, and delete caption for lack of
                // captions.
                if ((downloadItem.state & row[2]) > 0) {
                    if (row[3] != 0) {
                        // With -1 the row is kept only for a nonzero type; with any other nonzero
                        // value, only for type 0. Go website is the only row that uses -1.
                        if (row[3] != -1 ^ downloadItem.type == 0) {
                            continue;
                        }
                    }
                    if (row[4] != 0 && row[4] != -1 ^ DownloadItem.isAudioExtension(downloadItem.getExtension())) {
                        continue;
                    }
                    if (row[5] != 0 && row[5] != -1 ^ downloadItem.fileName.endsWith("flv")) {
                        continue;
                    }
                    final int[] formatOf = VideoResolver.findFormat(downloadItem.quality);
                    if (row[0] == 1022 && !downloadItem.hasCaptions) {
                        continue;
                    }
                    if (row[0] == 2002 && downloadItem.fileName.endsWith("mp3") && !AppSettings.cpuCompatMode) {
                        continue;
                    }
                    // Play rows (mask 7) are hidden when the item's format has a nonzero fifth
                    // entry, unless the state is exactly 1. That same entry is what action 1014
                    // passes to the converter.
                    if (row[2] == 7 && formatOf != null && formatOf[4] != 0 && downloadItem.state != 1) {
                        continue;
                    }
                    // Moving to external storage is offered only with multiple storage enabled and
                    // with the item's folder under AppSettings.storageRoot.
                    if (row[0] == 1024 && (!AppSettings.multipleStorage || !downloadItem.folder.startsWith(AppSettings.storageRoot))) {
                        continue;
                    }
                    if (row[0] == 2001 && "mp3".equals(downloadItem.getExtension())) {
                        continue;
                    }
                    actionIds.add(row[0]);
                    String label = this.mate.getString(row[1]);
                    // Only the extract audio label gets the (MP3) suffix; the row is already
                    // skipped above for mp3 items.
                    if (row[0] == 2001) {
                        label = label + "(MP3)";
                    }
                    labels.add(label);
                }
            }
            String formatLabel;
            // No page link is passed for items without a URL or with the url value local, the same
            // test that action 1030 uses.
            if (downloadItem.url == null || "local".equals(downloadItem.url)) {
                formatLabel = null;
            }
            else {
                formatLabel = VideoResolver.getPageUrl(downloadItem);
            }
            this.listDialog = TubeMate.createChooserDialog(this.mate, labels, downloadItem.fileName, formatLabel, R.layout.dlg_list_chooser);
            this.listDialog.setOnDismissListener(new DownloadListDismissListener(this));
            final ListView listView = (ListView)this.listDialog.findViewById(R.id.list_list);
            listView.setOnItemClickListener(new ActionItemClickListener(this, actionIds, downloadItem));
            this.listDialog.findViewById(R.id.list_btn_2).setVisibility(View.GONE);
            final ImageView imageView = (ImageView)this.listDialog.findViewById(R.id.list_image);
            this.mate.itemAdapter.loadThumbnail(imageView, downloadItem);
            AppUtils.showFullWidth(this.listDialog);
        }
    }

    @Override
    public final boolean onItemLongClick(final AdapterView adapterView, final View view, final int position, final long id) {
        final DownloadItem item = this.mate.itemAdapter.getItemAt(position);
        if (item != null && item.kind != -2) {
            this.showActionDialog(item);
        }
        // Returns true even for ignored rows, which consumes the long press so no normal click
        // follows it.
        return true;
    }

    protected final void runAction(final int actionId, final DownloadItem downloadItem) {
        // Does nothing after the activity is destroyed, and ids with no case have no effect. Ids
        // arrive from actionTable rows, or as 1001 or 1002 straight from handleItemTap.
        if (!this.mate.destroyed) {
            switch (actionId) {
            case 1020:
            case 1021: {
                // deleteFile is true only for 1020. It picks the confirmation message and is
                // passed to ConfirmDeleteListener, which deletes only when Yes is pressed.
                final boolean deleteFile = actionId == 1020;
                final int messageId = deleteFile ? R.string.dnlist_confirm_delete_file : R.string.dnlist_confirm_remove_file;
                new AlertDialog.Builder(this.mate).setMessage(messageId).setCancelable(true).setPositiveButton(R.string.w_yes, new ConfirmDeleteListener(this, downloadItem, deleteFile)).setNegativeButton(R.string.w_no, new CancelListener(this)).show();
                break;
            }
            case 1024: {
                this.mate.confirmDelete(downloadItem);
                break;
            }
            case 1011: {
                this.mate.downloadService.pause(downloadItem);
                break;
            }
            case 1010: {
                try {
                    TubeMate.reanalyzeItem(this.mate, downloadItem);
                }
                catch (Exception ex) {}
                break;
            }
            case 1014: {
                final int[] formatOf = VideoResolver.findFormat(downloadItem.quality);
                if (formatOf != null && formatOf[4] != 0) {
                    ConverterLauncher.launchConverter(this.mate, formatOf[4], downloadItem);
                    break;
                }
                break;
            }
            case 1001:
            case 1002: {
                try {
                    this.mate.playWithOptions(downloadItem, (actionId == 1001) ? 1 : 0);
                    if (this.mate.tracker != null) {
                        this.mate.tracker.trackAction("play", String.format("%c/%c/List", (actionId == 1001) ? 'V' : 'A', this.mate.useInternalPlayer ? 'I' : 'E'));
                    }
                }
                catch (Exception ex) {}
                break;
            }
            case 1008: {
                this.mate.sidePanel.queuePendingItem(downloadItem);
                break;
            }
            case 1022: {
                DownloadService.deleteCaption(downloadItem);
                // Clearing the flag right after the delete keeps the delete caption entry out of
                // later choosers. invalidateViews redraws the rows.
                downloadItem.hasCaptions = false;
                this.mate.listView.invalidateViews();
                break;
            }
            case 2001: {
                this.mate.convertToMp3(downloadItem);
                if (this.mate.tracker != null) {
                    this.mate.tracker.trackAction("convMP3", "List");
                }
                break;
            }
            case 2002: {
                if (downloadItem != null) {
                    TubeMate.postConvertAction(this.mate, downloadItem);
                    break;
                }
                break;
            }
            case 1023: {
                final EditText editText = new EditText(this.mate);
                editText.setText(downloadItem.getBaseName());
                // The edit box starts with the base name, and OK hands the edited text to
                // RenameConfirmListener.
                new AlertDialog.Builder(this.mate).setTitle(R.string.w_rename).setView(editText).setPositiveButton(android.R.string.ok, new RenameConfirmListener(this, editText, downloadItem)).setNegativeButton(android.R.string.cancel, new NoOpListener(this)).show();
                break;
            }
            case 1025: {
                this.mate.showFolderDialog(downloadItem);
                break;
            }
            case 1030: {
                if (downloadItem != null && downloadItem.url != null && !downloadItem.url.equals("local")) {
                    // Loads the value from getPageUrl in the browser, then switches to page 0
                    // to show it.
                    this.mate.loadPage(VideoResolver.getPageUrl(downloadItem));
                    this.mate.scrollView.scrollToPage(0);
                    break;
                }
                break;
            }
            }
        }
    }

    @Override
    public final void onPageChanged(final int page) {
        // Every page change hides the soft keyboard from whichever view holds focus.
        final View currentFocus = this.mate.getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager)this.mate.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (page == 1) {
            this.mate.helpOverlay.show(R.layout.help_2_list);
            // AdapterRefreshTask sets refreshPending, so later visits to page 1 skip this until
            // resetRefresh runs.
            if (!this.refreshPending && this.mate.itemAdapter != null) {
                this.mate.runOnUiThread(new AdapterRefreshTask(this));
            }
        }
    }

    @Override
    public final void onTap() {
        if (this.mate.destroyed) {
            this.mate.adManager.setEnabled(false);
            this.mate.adManager.setTimeout(AppSettings.readTimeoutMs);
        }
    }

    @Override
    public final void onClick(final View view) {
        // Per-row buttons carry their DownloadItem as the view tag; a view without a tag is
        // ignored.
        final DownloadItem downloadItem = (DownloadItem)view.getTag();
        if (downloadItem != null) {
            this.showActionDialog(downloadItem);
        }
    }
}
