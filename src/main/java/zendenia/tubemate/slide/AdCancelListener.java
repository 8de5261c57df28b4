/*
 * When the ad dialog is cancelled, for example with the back button, this listener disables the ad
 * through TubeMate.disableAd if its don't-show-again box is ticked.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

final class AdCancelListener implements DialogInterface.OnCancelListener {
  private final String adId;
  private final Dialog dialog;
  final AdDialogRunnable owner;

  AdCancelListener(AdDialogRunnable owner, Dialog dialog, String id) {
    this.owner = owner;
    this.dialog = dialog;
    this.adId = id;
  }

  @Override
  public final void onCancel(DialogInterface dlg) {
    // The box is read when the dialog is cancelled, not when the listener is built, so it reflects
    // the user's last choice.
    if (((CheckBox) this.dialog.findViewById(R.id.cb_no_again)).isChecked()) {
      TubeMate.disableAd(this.owner.mate, this.adId);
    }
  }
}
