package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class ConfirmRefreshListener implements DialogInterface.OnClickListener
{
    final ToolbarMenu          menu;

    ConfirmRefreshListener(final ToolbarMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // Yes button of the refresh warning: prepares the reload, then calls access$6100 instead
        // of a plain reload.
        this.menu.mate.prepareReload();
        TubeMate.access$6100(this.menu.mate);
    }

}
