/*
 * Passes each received broadcast on to a static delegate receiver when one is set. Otherwise it
 * calls resetMediaButtonReceiver, which, from FROYO up to below LOLLIPOP, gets the AudioManager,
 * builds a ComponentName for this class and clears the delegate, swallowing any exception.
 */
package zendenia.tubemate.v2.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    /**
     * Static, so it is shared by every instance of this receiver. While it is null, each broadcast
     * goes to resetMediaButtonReceiver instead.
     */
    private static BroadcastReceiver mediaButtonReceiver;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(mediaButtonReceiver != null) mediaButtonReceiver.onReceive(context, intent);
        else resetMediaButtonReceiver(context);
    }

    public static void resetMediaButtonReceiver(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                ComponentName mComponentName = new ComponentName(context.getPackageName(), MediaButtonIntentReceiver.class.getName());
                mediaButtonReceiver = null;
            } catch(Exception ex) {}
        }
    }
}
