/*
 * Lets the back key move back through the preference screen's ad web view while a dialog is shown.
 * On key down, if the view exists and has history, it goes back and consumes the event; otherwise
 * the dialog handles the key as usual.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class WebViewBackKeyListener implements DialogInterface.OnKeyListener {
	final TubeMatePref pref;

	WebViewBackKeyListener(TubeMatePref tubeMatePref) {
		pref = tubeMatePref;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent paramKeyEvent) {
		if (((keyCode == KeyEvent.KEYCODE_BACK)) && (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) && (pref.adWebView != null)
				&& (pref.adWebView.canGoBack())) {
			pref.adWebView.goBack();
			return true;
		}
		return false;
	}
}
