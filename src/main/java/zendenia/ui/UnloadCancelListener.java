/*
 * Handles the Cancel button of ChromeClient's leave-page dialog; cancelling the JsResult keeps the
 * page instead of letting it unload.
 */
package zendenia.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class UnloadCancelListener implements android.content.DialogInterface.OnClickListener {

	final ChromeClient chromeClient;
	private final JsResult result;
	
	UnloadCancelListener(ChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();
		
	}

}
