/*
 * Calls hide on the OverlayHelper host when the back key reaches the view; returning false lets
 * the key event keep propagating afterwards.
 */
package zendenia.ui;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {
	
    final OverlayHelper host;
		
    BackKeyListener(OverlayHelper host) { this.host = host; }
    
    @Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			host.hide();
		return false;
	}

}
