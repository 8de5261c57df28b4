/*
 * Watches connectivity broadcasts and suspends or resumes the owning service's downloads. When no
 * network is available it stores what suspendAll returns in service.suspendedItems. When a network
 * comes back with a type that differs from the last one seen, it resumes those items, unless the
 * new network is TYPE_MOBILE and pref_down_wifi is set. The first notice after construction only
 * records the type, and a notice repeating the same type changes nothing.
 */
package zendenia.tubemate.slide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

final class ConnectivityReceiver extends BroadcastReceiver
{
	private ConnectivityManager connectivityManager;
	/**
	 * Otherwise holds the type of the last available network, compared with each new notice to
	 * detect a change.
	 */
	private int lastNetworkType = -2;
	
	@Override
	public final void onReceive(final Context con, final Intent intent)
	{
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if ((networkInfo == null) || (!networkInfo.isAvailable()))
			{
				service.suspendedItems = service.suspendAll();
				lastNetworkType = -1;
			}
			else
			{
				// -2: first notification after start, -1: network was lost
				if ((lastNetworkType != -2) && (lastNetworkType != networkInfo.getType()))
				{
					// A direct switch between networks first suspends everything, unless tasks are
					// already suspended, and takes the notice again 5 s later as after a loss, without
					// holding the main thread meanwhile.
					if (lastNetworkType != -1)
					{
						if ((service.suspendedItems == null) || (service.suspendedItems.size() == 0))
						{
							service.suspendedItems = service.suspendAll();
							lastNetworkType = networkInfo.getType();
							// The receiver itself is the token for this delayed replay; the replay
							// runs the same broadcast with lastNetworkType at -1, so it takes the
							// resume path.
							service.handler.postAtTime(new Runnable() { public void run() { lastNetworkType = -1; onReceive(con, intent); } }, this, SystemClock.uptimeMillis() + 5000L);
							return;
						}
					}
					// On mobile with pref_down_wifi true, the suspended list is kept, so a later
					// non-mobile notice can still resume it.
					if ((networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) || (!service.prefs.getBoolean("pref_down_wifi", false)))
					{
						if ((service.suspendedItems != null) && (service.suspendedItems.size() > 0))
						{
							service.resumeAll(service.suspendedItems);
							service.suspendedItems = null;
						}
					}
				}
				lastNetworkType = networkInfo.getType();
			}
		}
	}
	
	public ConnectivityReceiver(DownloadService service)
	{
		this.service = service;
		this.connectivityManager = (ConnectivityManager) (service.getSystemService(Context.CONNECTIVITY_SERVICE));
	}
	
	final DownloadService service;
}
