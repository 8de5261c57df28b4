/*
 * Pauses playback when the phone rings and resumes it when the call ends. The suspended flag links
 * the two steps: it is set only when a ringing call paused a playing player with no visible video.
 * On idle the flag is cleared, and playback restarts only if video is still not visible.
 */
package zendenia.tubemate.slide;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import zendenia.util.AppUtils;

final class CallStateListener extends PhoneStateListener
{
    final TubeMate.MediaPlayerManager manager;

    CallStateListener(final TubeMate.MediaPlayerManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onCallStateChanged(final int state, final String incomingNumber) {
        if (!this.manager.activity.destroyed) {
            try {
                if (state == TelephonyManager.CALL_STATE_RINGING && !this.manager.isVideoVisible() && this.manager.player.isPlaying()) {
                    this.manager.pause();
                    this.manager.suspended = true;
                }
                else if (state == TelephonyManager.CALL_STATE_IDLE && this.manager.suspended) {
                    this.manager.suspended = false;
                    if (!this.manager.isVideoVisible()) {
                        this.manager.play();
                    }
                }
            }
            catch (Exception ex) {
                // A failure in any player call is logged and swallowed, and the superclass is
                // still notified afterwards.
                AppUtils.logError(ex);
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

}
