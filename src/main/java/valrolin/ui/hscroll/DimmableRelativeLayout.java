package valrolin.ui.hscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import zendenia.ui.hscroll.ScrollIndicator;

/**
 * Draws a black overlay over the children. Its alpha comes from setOffset, and 0 draws nothing.
 */
public class DimmableRelativeLayout extends RelativeLayout implements ScrollIndicator {
	private Paint dimPaint;
	private int dimAlpha = 0;
	private RectF bounds;

	public DimmableRelativeLayout(Context context) {
		super(context);
		initPaint();
	}

	public DimmableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		this.dimPaint = new Paint();
		this.bounds = new RectF();
		this.dimPaint.setARGB(0, 0, 0, 0);
	}

	/**
	 * After this, setOffset and any draw with a nonzero dim must not happen, since both use the
	 * nulled fields.
	 */
	@Override
	public void reset() {
		this.dimPaint = null;
		this.bounds = null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the overlay covers them.
		super.dispatchDraw(canvas);
		if (this.dimAlpha != 0) {
			this.bounds.set(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight());
			canvas.drawRect(this.bounds, this.dimPaint);
		}
	}

	@Override
	public void setOffset(int val) {
		this.dimAlpha = val;
		this.dimPaint.setAlpha(this.dimAlpha);
		invalidate();
	}
}
