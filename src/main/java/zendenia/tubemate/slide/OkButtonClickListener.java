/*
 * Close button of the ad dialog: a ticked don't-show-again box disables the ad before the dialog
 * is dismissed. AdCancelListener does the same check on cancel.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

final class OkButtonClickListener implements View.OnClickListener {
  private final String adId;
  private final Dialog dialog;
  final AdDialogRunnable owner;

  OkButtonClickListener(AdDialogRunnable owner, Dialog dialog, String id) {
    this.owner = owner;
    this.dialog = dialog;
    this.adId = id;
  }

  @Override
  public final void onClick(View view) {
    if (((CheckBox) this.dialog.findViewById(R.id.cb_no_again)).isChecked()) {
      TubeMate.disableAd(this.owner.mate, this.adId);
    }
    this.dialog.dismiss();
  }
}
