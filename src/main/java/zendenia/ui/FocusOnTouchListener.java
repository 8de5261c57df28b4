/*
 * Gives the touched view focus on finger down and up if it lacks it; returning false lets the
 * view's own touch handling run as usual.
 */
package zendenia.ui;

import android.view.MotionEvent;
import android.view.View;

final class FocusOnTouchListener implements View.OnTouchListener {

	final ExtendedWebView webView;

	FocusOnTouchListener(ExtendedWebView webView) {
		this.webView = webView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus()) {
				v.requestFocus();
			}
			break;
		}
		return false;
	}
}
