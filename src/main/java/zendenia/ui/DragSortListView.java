/*
 * A ListView whose rows can be picked up, moved and dropped at a new position. startDrag replays
 * the last touch recorded by onInterceptTouchEvent; that replay snapshots the touched row into a
 * floating window. onTouchEvent then moves the window with the finger, resizes rows to open a gap
 * at the target, scrolls near the top and bottom, and on release reports source and target through
 * DropListener. The dragging flag and floatView, shared by both handlers, decide whether an event
 * goes to the drag logic or to the normal ListView.
 */
package zendenia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

/** 
 * Drag list view
 */
public final class DragSortListView extends ListView {

    private Context context;

    /**
     * When both this and mDragListener are null, both touch handlers fall back to plain ListView
     * behavior.
     */
    private DropListener mDropListener;
    private DragListener mDragListener;
		
    /**
     * Finger y limits past which a drag scrolls the list; they start at the outer thirds of the
     * list height, but move out to just beyond the first touch when it lies inside an outer third.
     */
    private int mUpperBound;
    private int mLowerBound;
    /**
     * Height and top padding of the picked-up row; every row is restored to them on drop, and
     * expandedHeight, twice the height, is given to the row that opens the gap.
     */
    private int itemHeight;
    private int expandedHeight;
    private int listHeight;
    private int itemPaddingTop;
    /**
     * Adapter position where the drag began; dragPosition is the current target, and both are
     * passed to onDrop.
     */
    private int srcPosition;
    private int dragPosition;
    private int dragHandleId;
    private int xOffset = 0;
    /**
     * Screen y minus list y at the first touch; adding it turns list coordinates into window
     * coordinates for the floating copy.
     */
    private int rawYOffset;
    /**
     * Distance from the picked row's top to the finger, subtracted so the floating copy keeps the
     * grip point under the finger.
     */
    private int itemTopOffset;
    private boolean dragging = false;
	private Rect tempRect = new Rect();
	private Bitmap floatBitmap;
	private ImageView floatView;
	private WindowManager.LayoutParams floatParams;
	private WindowManager windowManager;
	/**
	 * Copy of the latest event seen while not dragging; startDrag replays it.
	 */
	private MotionEvent downEvent;
	private final int touchSlop;	
	
	// -1 means no custom drawing cache background
	public int backgroundColor = -1;

	public DragSortListView(Context context) {
		super(context);
		this.context = context;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		// Drag logic runs only after startDrag has set dragging; otherwise every event is recorded
		// for a later replay.
		if (dragging) {
			if (mDragListener == null && mDropListener == null)
				return super.onInterceptTouchEvent(ev);

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int x = (int) ev.getX();
				int y = (int) ev.getY();

				int itemPosition = pointToPosition(x, y);
				if (itemPosition == AdapterView.INVALID_POSITION)
					break;

				View item = getChildAt(itemPosition - getFirstVisiblePosition());

				// Row metrics are saved here because the move handler resizes rows and the drop
				// handler restores them.
				itemPaddingTop = item.getPaddingTop();
				itemHeight = item.getHeight();
				expandedHeight = itemHeight << 1;
				itemTopOffset = y - item.getTop();
				rawYOffset = (int) ev.getRawY() - y;
				// If the row has no view with dragHandleId, the whole row acts as the handle.
				View dragHandle = item.findViewById(dragHandleId);
				if (dragHandle == null)
					dragHandle = item;
				Rect r = tempRect;
				dragHandle.getDrawingRect(r);

				// The drag starts only when the touch x is less than twice the right edge of the
				// handle's drawing rect; otherwise floatView is cleared and startDrag turns
				// dragging back off.
				if (x < r.right * 2) {
					if (backgroundColor != -1)
						item.setDrawingCacheBackgroundColor(backgroundColor);
					// Takes a bitmap of the row from its drawing cache; with a custom
					// backgroundColor the cache is rebuilt on black afterwards, then switched off.
					item.buildDrawingCache();
					Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
					if (backgroundColor != -1) {
						item.setDrawingCacheBackgroundColor(Color.BLACK);
						item.buildDrawingCache();
					}
					item.setDrawingCacheEnabled(false);

					// Clears any leftover floating window; this also sets dragging false, which is
					// why dragging is set true only after it.
					removeFloatView();

					dragging = true;

					floatParams = new WindowManager.LayoutParams();
					floatParams.gravity = Gravity.TOP;
					floatParams.x = xOffset;
					floatParams.y = y - itemTopOffset + rawYOffset;
					floatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					floatParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					// Not focusable and not touchable, so touches keep reaching the list and drive
					// onTouchEvent while the copy follows the finger.
					floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
					floatParams.format = PixelFormat.TRANSLUCENT;
					floatParams.windowAnimations = 0;

					ImageView v = new ImageView(context);					
					v.setBackgroundColor(Color.parseColor("#909090"));
					v.setImageBitmap(bitmap);
					floatBitmap = bitmap;

					windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					windowManager.addView(v, floatParams);
					floatView = v;

					dragPosition = itemPosition;
					srcPosition = dragPosition;
					listHeight = getHeight();
					// Example: a 900 px list touched at y 200 with touchSlop 16 gives an upper
					// bound of 184 and a lower bound of 600, so the list does not scroll up until
					// the finger moves past the slop.
					mUpperBound = Math.min(y - touchSlop, listHeight / 3);
					mLowerBound = Math.max(y + touchSlop, listHeight * 2 / 3);
					return false;
				}

				floatView = null;
				break;
			}

		} else
			downEvent = MotionEvent.obtain(ev);

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		// Only a drag that has a floating window and at least one listener is handled here;
		// anything else is normal list touch handling.
		if (!dragging
				|| (mDragListener == null && mDropListener == null)
				|| floatView == null)
			return super.onTouchEvent(ev);

		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Rect r = tempRect;
			floatView.getDrawingRect(r);

			// Removing the window first also sets dragging false, so later events go back to the
			// list.
			removeFloatView();

			// viewtop is the finger y minus itemTopOffset, the list y of the floating copy's top
			// at release.
			if (mDropListener != null && dragPosition >= 0)
				mDropListener.onDrop(srcPosition, dragPosition, (int)ev.getY() - itemTopOffset);
			
			// Restores every row to the saved height, padding and visibility; when getChildAt runs
			// out, layoutChildren is run to pick up rows the resizing brought in, and the loop
			// ends when there is still none.
			int idx = 0;
			while (true) {
				View view = getChildAt(idx);
				if (view == null) {
					layoutChildren();
					view = getChildAt(idx);
					if (view == null)
						break;
				}
				ViewGroup.LayoutParams viewlp = view.getLayoutParams();
				viewlp.height = itemHeight;
				view.setLayoutParams(viewlp);
				view.setPadding(view.getPaddingLeft(), itemPaddingTop,
						view.getPaddingRight(), view.getPaddingBottom());
				view.setVisibility(View.VISIBLE);
				idx++;
			}
			break;

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int y = (int) ev.getY();
			// The window follows the finger and keeps the grip offset from the first touch.
			floatParams.y = y - itemTopOffset + rawYOffset;
			windowManager.updateViewLayout(floatView, floatParams);

			int itemPosition = -1;
			// point used to find the item under the dragged view
			int hitY = y - itemTopOffset - 32;
			r = tempRect;
			// Scans children from the last one for the row whose hit rect contains hitY at x 0.
			int i = getChildCount() - 1;
			while (true) {

				if (i < 0)
					break;

				View child = getChildAt(i);
				child.getHitRect(r);
				if (r.contains(0, hitY)) {
					itemPosition = i + getFirstVisiblePosition();
					break;
				}
				i--;
			}

			// A hit at or above the source shifts by one because the source row still holds its
			// slot: with source 3, hovering row 2 targets 3 and hovering row 5 stays 5. Above the
			// first child the target becomes 0; with no hit otherwise, rows are left as they are.
			if (itemPosition >= 0) {
				if (itemPosition <= srcPosition)
					itemPosition++;
			} else if (hitY < 0)
				itemPosition = 0;

			if (itemPosition < 0)
				break;

			// Rows are relaid only on the down event or when the target changes, and mDragListener
			// is told of each such change.
			if (action == MotionEvent.ACTION_DOWN
					|| itemPosition != dragPosition) {

				if (mDragListener != null) {
					mDragListener.onDragChanged();
				}

				dragPosition = itemPosition;
				itemPosition = dragPosition - getFirstVisiblePosition();

				// Past the source, the child to expand is one further down because the source
				// child is gone from the layout.
				if (dragPosition > srcPosition) {
					itemPosition++;
				}

				View src = getChildAt(srcPosition - getFirstVisiblePosition());
				i = 0;
				while (true) {
					View current = getChildAt(i);

					if (current == null)
						break;

					int newPadding = itemPaddingTop;
					int newHeight = itemHeight;
					int visibility = View.VISIBLE;

					// The source row is invisible while the target is its own slot, otherwise
					// gone; the target row grows unless the target is the last position.
					if (current.equals(src)) {
						if (dragPosition == srcPosition) {
							visibility = View.INVISIBLE;
						} else {
							visibility = View.GONE;

							newHeight = 1;
						}
					} else if (i == itemPosition
							&& dragPosition < getCount() - 1) {
						// For example a 60 px row becomes 120 px with 60 px more top padding,
						// leaving a blank slot above its content.
						newPadding = itemPaddingTop + itemHeight;
						newHeight = expandedHeight;
					}

					ViewGroup.LayoutParams lp = current.getLayoutParams();
					lp.height = newHeight;
					current.setLayoutParams(lp);

					current.setPadding(current.getPaddingLeft(), newPadding,
							current.getPaddingRight(), current.getPaddingBottom());
					current.setVisibility(visibility);

					i++;
				}
			}

			// Once the finger is back inside the middle band, a bound moved at the first touch
			// returns to its third.
			if (y >= listHeight / 3)
				mUpperBound = listHeight / 3;

			if (y <= (listHeight * 2 / 3))
				mLowerBound = listHeight * 2 / 3;

			// Scroll step in pixels per move event. Example with a 900 px list: y 650 gives 4, y
			// 800 is past (600 + 900) / 2 = 750 and gives 16, y 100 is below 300 / 2 and gives
			// -16.
			int delta = 4;
			if (y > mLowerBound) {
				delta = (y > (mLowerBound + listHeight) / 2 ? 16 : 4);
			} else if (y < mUpperBound) {
				delta = (y < mUpperBound / 2) ? -16 : -4;
			} else
				delta = 0;

			if (delta != 0) {
				// Scrolls by moving the row at the list's middle; if the middle falls between
				// rows, a point one divider plus 64 px lower is tried. Its top is raised by delta,
				// so a positive delta moves toward later rows.
				itemPosition = pointToPosition(0, listHeight / 2);
				if (itemPosition == AdapterView.INVALID_POSITION) {
					itemPosition = pointToPosition(0, listHeight / 2
							+ getDividerHeight() + 64);
				}
				View firstItem = getChildAt(itemPosition
						- getFirstVisiblePosition());
				if (firstItem != null) {
					int pos = firstItem.getTop();
					setSelectionFromTop(itemPosition, pos - delta);
				}
			}

		}

		// Every event during a drag is consumed, so the list does not also scroll or click.
		return true;
	}
	
	/**
	 * Removes the floating window, recycles its bitmap and ends drag mode; with no window or
	 * bitmap, it only clears dragging.
	 */
	private void removeFloatView() {
		if (floatView != null) {			
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(floatView);
			floatView.setImageDrawable(null);
			floatView = null;
		}
		if (floatBitmap != null) {
			floatBitmap.recycle();
			floatBitmap = null; 
		}
		dragging = false;
	}

	public final void setDragListener(DragListener l) {
		this.mDragListener = l;
	}

	public final void setDropListener(DropListener l) {
		this.mDropListener = l;
	}
	
	/**
	 * Replays the last recorded event: intercept builds the float view, then the touch handler
	 * positions it. Needs a prior touch so downEvent is set. A replay that builds no float view
	 * leaves no drag set.
	 */
	public final void startDrag() {
		dragging = true;
        onInterceptTouchEvent(downEvent);
        // dragging stays true only if the replay built a floating window; onTouchEvent then places
        // it and lays out the rows as for a down event.
        dragging = floatView != null;
        onTouchEvent(downEvent);		
        clearChoices();
	}
	
}
