/*
 * A Scroller whose scrolls always last the duration field, 400 ms, ignoring any duration the
 * caller passes.
 */
package zendenia.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Fixed duration scroller, use to change native scroller animation duration
 *
 */
public final class FixedDurationScroller extends Scroller {

	/**
	 * Milliseconds used by both startScroll overloads; the class has no setter for it.
	 */
	private int duration = 400;

	public FixedDurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public final void startScroll(int startX, int startY, int dx, int dy,
			int duration) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	@Override
	public final void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}
}
