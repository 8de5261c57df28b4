/*
 * Relays media-button broadcasts to one receiver stored in a static field. registerMediaButton
 * registers this class's component with AudioManager through CompatUtils and stores the receiver.
 * unregisterMediaButton undoes both. A broadcast that arrives with no stored receiver triggers
 * unregistration. Both methods act only on FROYO and later, swallow exceptions, and change the
 * field only after the CompatUtils call returns.
 */
package zendenia.tubemate.slide;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import zendenia.util.CompatUtils;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
	/**
	 * The field is static because the system creates the instance that handles each broadcast, not
	 * the code that registers.
	 */
	private static BroadcastReceiver mediaReceiver;
    @Override
    public void onReceive(Context context, Intent intent) {
    	if (mediaReceiver != null) {
    		mediaReceiver.onReceive(context, intent);
    	}
    	else {
    		// A broadcast with nowhere to go removes the component registration.
    		unregisterMediaButton(context);
    	}
    }
    
    public static void unregisterMediaButton(Context context) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	    	try {
		    	AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		    	ComponentName name2 = new ComponentName(context.getPackageName(), MediaButtonIntentReceiver.class.getName());
		    	CompatUtils.unregisterMediaButtonReceiver(am, name2);
		    	mediaReceiver = null;
	    	} catch (Exception e) {
	    	}
    	}
    }
    
    public static void registerMediaButton(Context context, BroadcastReceiver receiver) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	    	try {
		    	AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		    	ComponentName name = new ComponentName(context.getPackageName(), MediaButtonIntentReceiver.class.getName());
		    	CompatUtils.registerMediaButtonReceiver(am, name);
		    	// The receiver is stored only if registration did not throw.
		    	mediaReceiver = receiver;
	    	} catch (Exception e) {
	    	}
    	}
    }
}
