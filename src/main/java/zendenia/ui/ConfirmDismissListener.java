package zendenia.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Dismissing by back key or an outside touch also answers the page's dialog: confirm() with false,
 * an alert as closed and a leave prompt as staying.
 */
final class ConfirmDismissListener implements android.content.DialogInterface.OnCancelListener {

	final ChromeClient chromeClient;
	private final JsResult result;
	
	ConfirmDismissListener(ChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		result.cancel();
	}

}
