/*
 * Records the tapped row as the selected format in the adapter shared with the grid, and redraws
 * the list so the highlight moves; the grid listener later reads the same selectedPosition.
 */
package zendenia.tubemate.slide;

import android.view.View;
import android.widget.AdapterView;

import zendenia.tubemate.downloads.SelectableAdapter;

final class ResolutionListClickListener implements AdapterView.OnItemClickListener {
    final ResolutionDialogSetup owner;
    private final SelectableAdapter adapter;

    ResolutionListClickListener(final ResolutionDialogSetup resolutionDialogSetup, final SelectableAdapter selectableAdapter) {
        owner = resolutionDialogSetup;
        adapter = selectableAdapter;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int selectedPosition, final long id) {
        adapter.selectedPosition = selectedPosition;
        adapter.notifyDataSetChanged();
    }
}
