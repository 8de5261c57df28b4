/*
 * OK handler for the error notice: if don't-show-again is ticked, it stores true under the
 * key_notice preference, then closes the dialog.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

final class NoticeOkClickListener implements View.OnClickListener {
  private final Dialog dialog;
  final YoutubeErrorRunnable owner;

  NoticeOkClickListener(YoutubeErrorRunnable owner, Dialog dialog) {
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    if (((CheckBox) this.dialog.findViewById(R.id.cb_no_again)).isChecked()) {
      this.owner.mate.prefs.edit().putBoolean(this.owner.mate.getString(R.string.key_notice), true).commit();
    }
    this.dialog.dismiss();
  }
}
