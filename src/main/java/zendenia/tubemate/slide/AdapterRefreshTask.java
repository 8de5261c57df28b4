/*
 * Runnable posted to the UI thread that reattaches the item adapter to the download list view and
 * sets refreshPending, so onPageChanged does not queue it again.
 */
package zendenia.tubemate.slide;

final class AdapterRefreshTask implements Runnable
{
    final DownloadListManager  manager;

    AdapterRefreshTask(final DownloadListManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (this.manager.mate.listView != null) {
            this.manager.mate.listView.setAdapter(this.manager.mate.itemAdapter);
            this.manager.refreshPending = true;
        }
    }

}
