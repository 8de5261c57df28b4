package zendenia.tubemate.slide;

/**
 * mode is always 1, since the only constructor sets it.
 */
final class DownloadCompleteTask implements Runnable {
    final DownloadDialog dialog;
    private final int mode;

    DownloadCompleteTask(final DownloadDialog dialog) {
        this.dialog = dialog;
        mode = 1;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                // complete is set before the task is stopped, so the cancel button already shows
                // the finished state.
                dialog.complete = true;
                dialog.updateCancelButton(dialog.complete);
                dialog.downloadService.stopTask(dialog.jobId);
                break;
        }
    }
}
