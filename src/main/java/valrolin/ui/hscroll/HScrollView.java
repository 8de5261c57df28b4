/*
 * Pages horizontally between two screen-wide layouts: a main page (mode 0) and a sub page (mode
 * 1). Both are found by tag at inflation, and each gets an arrow button whose id is the mode it
 * leads to. Animated page changes go through slideTo, which records the mode, dims the main
 * layout, scrolls to screenWidth * mode and notifies the OnScrollViewListener. Touches pass
 * through a gesture detector and optional half-screen snapping, then go to the current page's
 * layout rather than to the scroll view itself. The mode is static, so every instance shares it.
 */
package valrolin.ui.hscroll;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.res.AppIcons;
import valrolin.util.ReflectUtils;

public class HScrollView extends HorizontalScrollView implements View.OnClickListener {
	/**
	 * When true, a one-finger lift snaps to the nearer page, and no touch reaches the page
	 * layouts.
	 */
	public boolean autoSnap = false;
	/**
	 * Set true only when the reflective scrollX animation starts; while it is true, slideTo
	 * ignores every call.
	 */
	protected boolean animating;
	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener = new SwipeListener(this);
	private Handler handler = new Handler();
	ImageView nextButton;
	private ImageView prevButton;
	private int screenHeight;
	protected int screenWidth;
	public int sensitivity = 50;
	private Context context;
	ViewGroup mainLayout;
	private ViewGroup subLayout;
	private boolean buttonsClickable = true;
	OnScrollViewListener scrollListener;

	/**
	 * Shared by all instances: 0 is the main page and 1 the sub page, and toggle, slideTo and
	 * setMode read or write it.
	 */
	static int mode = 0;

	public HScrollView(Context context) {
		super(context);
		initView(context);
	}

	public HScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		this.gestureDetector = new GestureDetector(context, this.gestureListener);
		// The context must be an Activity, since its window manager supplies the display size used
		// as the page width.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		setSmoothScrollingEnabled(true);

	}

	/**
	 * Reads the shared static mode, so it answers for whichever instance changed pages last.
	 */
	public static boolean isAtStart() {
		if (mode == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Drops the detector, layouts and listener; after this, touches and slideTo must not reach the
	 * view, since both dereference these fields.
	 */
	public void release() {
		this.gestureDetector = null;
		if (this.mainLayout instanceof Dimmable) {
			((Dimmable) this.mainLayout).release();
		}
		if (this.subLayout instanceof Dimmable) {
			((Dimmable) this.subLayout).release();
		}
		this.mainLayout = null;
		this.subLayout = null;
		this.scrollListener = null;
	}

	public void slideTo(int mode) {
		if (!this.animating) {
			HScrollView.mode = mode;
			// Dim grows with the page: mode 0 gives 0 and mode 1 gives 176.
			if (this.mainLayout instanceof Dimmable) {
				((Dimmable) this.mainLayout).setDim(mode * 176);
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				smoothScrollTo((this.screenWidth * mode), 0);
			} else {
				int currentX = getScrollX();
				long duration = 300;
				try {
					// Time scales with distance, 300 ms per full screen: with width 1080, going
					// from 540 to 1080 gives 300*540/1080 = 150 ms. A zero width throws
					// ArithmeticException, which leaves the 300 ms default.
					duration = (300 * ((long) Math.abs((this.screenWidth * mode) - currentX))) / ((long) this.screenWidth);
				} catch (Exception ex) {
				}
				// If the reflective animator cannot be built or started, it falls back to
				// smoothScrollTo and leaves animating false.
				try {
					// animate scrollX through an ObjectAnimator obtained by reflection
					Object animator = ReflectUtils.invokeStatic("android.animation.ObjectAnimator", "ofInt", new Class[]{Object.class, String.class, int[].class}, new Object[]{this, "scrollX", new int[]{currentX, this.screenWidth * mode}});
					ReflectUtils.invokeMethod(animator, "setDuration", new Class[]{Long.TYPE}, new Object[]{duration});
					ReflectUtils.invokeNoArgs(animator, "start");
					this.animating = true;
				} catch (Exception e) {
					smoothScrollTo((this.screenWidth * mode), 0);
				}
			}
			// Posted through mainLayout, so it must still be set, that is, after onFinishInflate
			// and before release; it runs after 300 ms, the full-screen duration.
			this.mainLayout.postDelayed(new ModeUpdateRunnable(this), 300);
			if (this.scrollListener != null) {
				this.scrollListener.onModeChanged(mode);
			}
		}
	}

	/**
	 * Needs both layouts from onFinishInflate. Errors from the buttons, such as when they were
	 * never created, are swallowed, leaving the page widths already updated.
	 */
	public void adjustLayout(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		ViewGroup.LayoutParams params = this.mainLayout.getLayoutParams();
		params.width = this.screenWidth;
		this.mainLayout.setLayoutParams(params);
		params = this.subLayout.getLayoutParams();
		params.width = this.screenWidth;
		this.subLayout.setLayoutParams(params);
		try {
			// A quarter of the height: a 1920 px tall display puts both buttons 480 px above the
			// bottom.
			int margin = this.screenHeight / 4;
			RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) this.nextButton.getLayoutParams();
			rParams.setMargins(0, 0, 0, margin);
			this.nextButton.setLayoutParams(rParams);
			rParams = (RelativeLayout.LayoutParams) this.prevButton.getLayoutParams();
			rParams.setMargins(0, 0, 0, margin);
			this.prevButton.setLayoutParams(rParams);
		} catch (Exception e) {
		}
	}

	public void toggle() {
		if (mode == 0) {
			slideTo(1);
		} else {
			slideTo(0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean processed = true;
		int action = ev.getAction();
		// Only single-pointer events reach the detector and snapping; multi-touch goes straight to
		// forwarding.
		if (ReflectUtils.getPointerCount(ev) == 1) {
			if (this.gestureDetector.onTouchEvent(ev)) {
				return true;
			}
			// With autoSnap, a one-finger lift at half a screen or more
			// snaps to page 1, otherwise to page 0.
			if (!(action != MotionEvent.ACTION_UP || !this.autoSnap || getScrollX() < this.screenWidth / 2)) {
				slideTo(1);
				return true;
			} else if (!(action != MotionEvent.ACTION_UP || !this.autoSnap || getScrollX() >= this.screenWidth / 2)) {
				slideTo(0);
				return true;
			}
		}
		// With autoSnap, every event not handled above is consumed here, so the page layouts never
		// see touches.
		if (this.autoSnap) {
			return true;
		}
		// Events go to the current page's layout and never to HorizontalScrollView itself, so
		// dragging does not scroll the view; errors are printed and the event still counts as
		// handled.
		try {
			if (mode == 0) {
				processed = this.mainLayout.dispatchTouchEvent(ev);
			} else {
				processed = this.subLayout.dispatchTouchEvent(ev);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return processed;
	}

	public int getMode() {
		return mode;
	}

	@Override
	public void onClick(View v) {
		// the slider buttons' ids are the modes they lead to
		slideTo(v.getId());
	}

	@Override
	protected void onFinishInflate() {
		// Both page layouts must be RelativeLayouts carrying these tags, or the cast or addView
		// fails.
		this.mainLayout = (RelativeLayout) findViewWithTag("hscroll_layout_main");
		this.nextButton = new ImageView(this.context);
		this.nextButton.setImageResource(AppIcons.ic_action_next_item);
		// Id 1 makes onClick slide to the sub page; prevButton's id 0 slides back.
		this.nextButton.setId(1);
		// HintRunnable runs two seconds after inflation.
		this.nextButton.postDelayed(new HintRunnable(this), 2000);
		int margin = this.screenHeight / 4;
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rParams.setMargins(0, 0, 0, margin);
		this.mainLayout.addView(this.nextButton, rParams);
		this.subLayout = (RelativeLayout) findViewWithTag("hscroll_layout_sub");
		this.prevButton = new ImageView(this.context);
		this.prevButton.setId(0);
		this.prevButton.setImageResource(AppIcons.ic_action_previous_item);
		rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		rParams.setMargins(0, 0, 0, margin);
		this.subLayout.addView(this.prevButton, rParams);
		// Applies a setSliderButtonClickable call made before inflation, when the buttons did not
		// yet exist.
		if (this.buttonsClickable) {
			this.nextButton.setOnClickListener(this);
			this.prevButton.setOnClickListener(this);
		}
		super.onFinishInflate();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// While on the sub page, a jump back to 0 from beyond 100 px re-slides to page 1.
		if (mode == 1 && l == 0 && oldl > 100) {
			slideTo(mode);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Defers the work to a later message on the handler instead of doing it inside the size
		// change.
		this.handler.post(new LayoutRunnable(this));
	}

	public void setDim(int val) {
		if (this.mainLayout instanceof Dimmable) {
			((Dimmable) this.mainLayout).setDim(val);
		}
	}

	/**
	 * Jumps without animation, dimming or a listener call.
	 */
	public void setMode(int m) {
		mode = m;
		scrollTo(this.screenWidth * mode, 0);
	}

	public void setOnScrollViewListener(OnScrollViewListener listener) {
		this.scrollListener = listener;
	}

	public void setSliderButtonClickable(boolean enable) {
		this.buttonsClickable = enable;
		// Acts only when both buttons exist; otherwise the stored flag is applied in
		// onFinishInflate.
		if ((this.nextButton != null) & (this.prevButton != null)) {
			if (enable) {
				this.nextButton.setOnClickListener(this);
				this.prevButton.setOnClickListener(this);
				return;
			}
			this.nextButton.setOnClickListener(null);
			this.prevButton.setOnClickListener(null);
		}
	}
}
