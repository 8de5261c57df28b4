package zendenia.tubemate.slide;

import android.view.MotionEvent;
import android.view.View;

import zendenia.util.AppUtils;

final class ControlsTouchListener implements View.OnTouchListener
{
    final TubeMate.MediaPlayerManager manager;

    ControlsTouchListener(final TubeMate.MediaPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (!this.manager.activity.destroyed) {
            final int action = motionEvent.getAction();
            // Only ACTION_DOWN is handled, and every touch is consumed.
            if (action == MotionEvent.ACTION_DOWN) {
                // A visible pause button schedules the hide at once.
                if (this.manager.pauseButton.getVisibility() == View.VISIBLE) {
                    this.manager.scheduleHide(0L);
                }
                else {
                    // Attaches the player view if missing, shows the lock button and schedules the
                    // hide in 3000 ms. On failure the view is removed from both layouts and
                    // controlsShown is reset.
                    if (this.manager.playerLayout.getChildCount() == 0) {
                        try {
                            this.manager.playerLayout.addView(this.manager.playerView);
                            this.manager.controlsShown = true;
                            this.manager.lockButton.setVisibility(View.VISIBLE);
                            this.manager.scheduleHide(3000L);
                            this.manager.progressBar.setVisibility(View.GONE);
                            return true;
                        }
                        catch (Exception ex) {
                            AppUtils.logError(ex);
                            this.manager.lockButton.setVisibility(View.GONE);
                            this.manager.playerLayout.removeView(this.manager.playerView);
                            this.manager.minLayout.removeView(this.manager.playerView);
                            this.manager.controlsShown = false;
                            return true;
                        }
                    }
                    this.manager.scheduleHide(0L);
                }
            }
        }
        return true;
    }

}
