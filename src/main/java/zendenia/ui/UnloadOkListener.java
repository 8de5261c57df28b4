/*
 * Handles the OK button of ChromeClient's leave-page dialog; confirming the JsResult lets the page
 * unload and navigation continue.
 */
package zendenia.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class UnloadOkListener implements android.content.DialogInterface.OnClickListener {

	final ChromeClient chromeClient;
	private final JsResult result;
	
	UnloadOkListener(ChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.confirm();					
	}

}
