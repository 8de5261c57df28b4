/*
 * Unless the mate is destroyed, shows a long toast with the text; a gravity of -1 keeps the
 * default position.
 */
package zendenia.tubemate.slide;

import android.widget.Toast;

import zendenia.util.AppUtils;

final class ToastRunnable implements Runnable {
  private final int duration = Toast.LENGTH_LONG;
  private final int gravity;
  final TubeMate mate;
  private final int offset = 0;
  private final String text;

  ToastRunnable(TubeMate mate, String text, int gravity) {
    this.mate = mate;
    this.text = text;
    this.gravity = gravity;
  }

  @Override
  public final void run() {
    if (!this.mate.destroyed) {
      Toast toast = Toast.makeText(this.mate, this.text, this.duration);
      if (this.gravity != -1) {
        // The offset is scaled by screen density to get pixels, and an offset of 0 skips the
        // scaling.
        toast.setGravity(this.gravity, 0, this.offset == 0 ? this.offset : (int) (((float) this.offset) * AppUtils.getScreenDensity(this.mate)));
      }
      toast.show();
    }
  }
}
