/*
 * Answers a page's alert when the OK button of the dialog built by ChromeClient is pressed, by
 * confirming the pending JsResult so page script can continue.
 */
package zendenia.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class AlertOkListener implements android.content.DialogInterface.OnClickListener {

	final ChromeClient chromeClient;
	private final JsResult result;
	
	AlertOkListener(ChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.confirm();		
	}

}
