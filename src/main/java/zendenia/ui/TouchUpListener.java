/*
 * Calls hide on the OverlayHelper host when a finger lifts; returning true consumes every touch,
 * so the view's own touch handling never runs.
 */
package zendenia.ui;

import android.view.MotionEvent;
import android.view.View;

final class TouchUpListener implements View.OnTouchListener {
    final OverlayHelper host; 
    TouchUpListener(OverlayHelper host) { this.host = host; }
    
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			host.hide();
		return true;
	}

}
