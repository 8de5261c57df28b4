/*
 * Wires the main activity to the download service once it is bound. It stores the service, tells
 * it a client connected, gives it the activity and the link resolver, attaches its player to the
 * media player manager and loads the download list. Any launch intent saved before binding is then
 * handled.
 */
package zendenia.tubemate.slide;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import zendenia.tubemate.AppSettings;

final class TubeMateConnection implements ServiceConnection {
	final TubeMate tubeMate;

	private TubeMateConnection(TubeMate tubeMate) {
		this.tubeMate = tubeMate;
	}

	/**
	 * The byte argument is ignored; this constructor only exposes the private one to the package.
	 */
	TubeMateConnection(TubeMate tm, byte b) {
		this(tm);
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		AppSettings.storageFlag = false;
		// The service is stored first, because every later step reads it through
		// tubeMate.downloadService.
		tubeMate.downloadService = ((ServiceBinder) service).getService();
		tubeMate.downloadService.onClientConnected();
		tubeMate.downloadService.setActivity(tubeMate);
		tubeMate.downloadService.setLinkResolver(tubeMate.linkResolver);
		tubeMate.mediaPlayerManager.attachPlayer(tubeMate.downloadService.player);
		tubeMate.loadDownloadList();
		// An intent that arrived before the service was bound is handled now
		if (tubeMate.launchIntent != null) {
			tubeMate.handleIntent(tubeMate.launchIntent);
			// Clearing launchIntent after handling it means a later reconnect does not process the
			// same intent again.
			tubeMate.launchIntent = null;
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		tubeMate.downloadService = null;
	}
}
