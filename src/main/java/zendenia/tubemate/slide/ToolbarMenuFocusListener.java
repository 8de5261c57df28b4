/*
 * Hides the toolbar menu as soon as its grid loses focus; show requests focus for the grid, so
 * moving focus away closes it.
 */
package zendenia.tubemate.slide;

import android.view.View;

final class ToolbarMenuFocusListener implements View.OnFocusChangeListener
{
    final ToolbarMenu          menu;

    ToolbarMenuFocusListener(final ToolbarMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        if (!hasFocus) {
            this.menu.hide();
        }
    }

}
