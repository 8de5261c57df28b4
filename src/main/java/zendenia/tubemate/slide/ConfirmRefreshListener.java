package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class ConfirmRefreshListener implements DialogInterface.OnClickListener
{
    final ToolbarMenu          menu;

    ConfirmRefreshListener(final ToolbarMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // Yes button of the refresh warning: clears the cache, then loads the start page instead
        // of a plain reload.
        this.menu.mate.clearCache();
        TubeMate.loadStartPage(this.menu.mate);
    }

}
