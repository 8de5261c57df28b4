/*
 * Tapping a row searches for the row's text and closes the dialog; every row view has to be a
 * TextView, or the cast throws.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class SelectItemListener implements AdapterView.OnItemClickListener {
  private final Dialog dialog;
  final TubeMate mate;

  SelectItemListener(TubeMate mate, Dialog dialog) {
    this.mate = mate;
    this.dialog = dialog;
  }

  @Override
  public final void onItemClick(AdapterView<?> adp, View view, int position, long id) {
    String query = ((TextView) view).getText().toString();
    TubeMate.search(this.mate, query);
    this.dialog.dismiss();
  }
}
