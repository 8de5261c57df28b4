/*
 * Links a DownloadDialog to its bound service. On connect it stores the service from the binder on
 * the dialog and then replays the dialog's intent. On disconnect it clears that reference.
 */
package zendenia.tubemate.slide;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class DialogServiceConnection implements ServiceConnection {
	final DownloadDialog dialog;
	
	DialogServiceConnection(DownloadDialog d) {
		this.dialog = d;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		dialog.downloadService = ((ServiceBinder) service).getService();
		dialog.handleIntent(dialog.getIntent());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		dialog.downloadService = null;
	}
}
