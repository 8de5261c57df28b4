/*
 * Handles the OK button of ChromeClient's confirm dialog by confirming the pending JsResult, so
 * the page's confirm() call returns true.
 */
package zendenia.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ConfirmOkListener implements android.content.DialogInterface.OnClickListener {

	final ChromeClient chromeClient;
	private final JsResult result;
	
	ConfirmOkListener(ChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.confirm();		
	}
}
