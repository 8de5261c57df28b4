/*
 * Connects the suggestion provider to the download service. On connect, the binder is cast to
 * ServiceBinder and its service is stored in the provider. On disconnect, the reference is set
 * back to null, so provider code must allow for a null downloadService.
 */
package zendenia.tubemate.slide;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SuggestionServiceConnection implements ServiceConnection {
	final TubeMateSuggestionProvider provider;

	SuggestionServiceConnection(TubeMateSuggestionProvider tubemateSuggs) {
		provider = tubemateSuggs;
	}

	@Override
	public final void onServiceConnected(ComponentName compName, IBinder service) {
		provider.downloadService = ((ServiceBinder) service).getService();
	}

	@Override
	public final void onServiceDisconnected(ComponentName compName) {
		provider.downloadService = null;
	}
}
