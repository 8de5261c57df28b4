/*
 * Handles taps on the resolution dialog's action grid. The cancel item only closes the dialog; any
 * other item needs a selected row, then passes its id and that row's code to the handler and
 * stores the code per URL type for the next dialog.
 */
package zendenia.tubemate.slide;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import zendenia.tubemate.downloads.SelectableAdapter;

final class ResolutionItemClickListener implements AdapterView.OnItemClickListener {
    final ResolutionDialogSetup owner;
    private final SelectableAdapter adapter;
    private final ResolutionHolder resolutions;
    private final int currentResolution;

    ResolutionItemClickListener(final ResolutionDialogSetup resolutionDialogSetup, final SelectableAdapter selectableAdapter, final ResolutionHolder resolutions, final int currentResolution) {
        owner = resolutionDialogSetup;
        adapter = selectableAdapter;
        this.resolutions = resolutions;
        this.currentResolution = currentResolution;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int i, final long id) {
        if (!owner.holder.tubeMate.destroyed) {
            // 300 is the cancel item
            if (id == 300L) {
                if (owner.holder.dialog != null) {
                    owner.holder.dialog.dismiss();
                }
                return;
            }
            // Nothing is selected when no stored code matched and more than one format is listed;
            // a warning is shown and the dialog stays open.
            if (adapter.selectedPosition == -1) {
                owner.holder.tubeMate.showMessage(owner.holder.tubeMate.getString(R.string.parser_warn_select_resolution), Gravity.CENTER);
                return;
            }
            // selectedPosition indexes resolutionCodes directly, since that list runs in step with
            // the formats shown in the list.
            final int resolution = (Integer) resolutions.resolutionCodes.get(adapter.selectedPosition);
            owner.holder.onOptionSelected((int) id, resolution);
            // No write happens when the stored code is picked again; commit writes the preference
            // synchronously.
            if (resolution != currentResolution) {
                owner.holder.tubeMate.prefs.edit().putInt("l_dc_res" + owner.holder.tubeMate.linkResolver.getCurrentUrlType(), resolution).commit();
            }
        }
    }
}
