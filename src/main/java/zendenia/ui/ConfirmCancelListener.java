/*
 * Handles the Cancel button of ChromeClient's confirm dialog by cancelling the pending JsResult,
 * which makes the page's confirm() call return false.
 */
package zendenia.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ConfirmCancelListener implements android.content.DialogInterface.OnClickListener {
	final ChromeClient chromeClient;
	private final JsResult result;
	
	ConfirmCancelListener(ChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();					
	}

}
