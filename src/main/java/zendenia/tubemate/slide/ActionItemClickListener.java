/*
 * Handles a tap on a row of the download action chooser. It maps the row position to the action id
 * stored at the same index, runs that action on the captured item through the manager, then
 * dismisses the chooser. Nothing happens once the activity is marked destroyed.
 */
package zendenia.tubemate.slide;

import android.view.View;
import android.widget.AdapterView;

import zendenia.tubemate.downloads.DownloadItem;

import java.util.ArrayList;

final class ActionItemClickListener implements AdapterView.OnItemClickListener
{
    final DownloadListManager  manager;
    private final ArrayList    actionIds;
    private final DownloadItem downloadItem;

    ActionItemClickListener(final DownloadListManager manager, final ArrayList actionIds, final DownloadItem downloadItem) {
        this.manager = manager;
        this.actionIds = actionIds;
        this.downloadItem = downloadItem;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        if (!this.manager.mate.destroyed) {
            // The position indexes actionIds directly, so the list rows must be in the same order
            // in which the ids were added.
            final int actionId = (Integer)this.actionIds.get(position);
            this.manager.runAction(actionId, this.downloadItem);
            this.manager.listDialog.dismiss();
        }
    }

}
