/*
 * Binder handed to clients so they can reach the DownloadService that created it.
 */
package zendenia.tubemate.slide;

import android.os.Binder;

public final class ServiceBinder extends Binder
{
	final DownloadService getService()
	{
		return service;
	}
	
	public ServiceBinder(DownloadService service) { this.service = service; }
	final DownloadService service;
}
