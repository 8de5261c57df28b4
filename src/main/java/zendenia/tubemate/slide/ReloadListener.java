package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class ReloadListener implements DialogInterface.OnClickListener
{
    final ToolbarMenu          menu;

    ReloadListener(final ToolbarMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // No button of the refresh warning still reloads the page after clearCache.
        this.menu.mate.clearCache();
        this.menu.mate.webView.reload();
    }

}
