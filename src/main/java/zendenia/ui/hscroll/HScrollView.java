package zendenia.ui.hscroll;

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

import zendenia.ui.DrawableIds;
import zendenia.util.CompatUtils;

/*
 *  implements the main layout with paging and functions for it.
 */
public class HScrollView extends HorizontalScrollView implements View.OnClickListener {

    /** set to true when paging */
    public boolean dragging = false;

    /** view size, used for paging the view */
    protected int pageWidth;
    /** activity context */
    private Context context;

    /** current page, shared by all instances */
    static int currentPage = 0;

    /** main page */
    ViewGroup mainLayout;
    /** the second page */
    private ViewGroup subLayout;
    /** right side arrow on the main page, to go to the second page */
    ImageView rightArrow;
    /** left side arrow to trigger scroll */
    private ImageView leftArrow;
    /** width of the edge area where dragging may start */
    public int arrowWidth = 50;
    /** screen height */
    private int screenHeight;
    /** configuration flag */
    private boolean arrowsEnabled = true;

    /** gesture detector */
    private GestureDetector gestureDetector;
    /** gesture implementation */
    private GestureDetector.OnGestureListener gestureListener = new SwipeListener(this);

    /** handler for scroll back to page */
    private Handler handler = new Handler();
    /** optional listener to page events */
    PageListener listener;
    /** flag set when animation is playing, used to avoid animation overlap */
    protected boolean animating;

    public HScrollView(Context context){
        super(context);
        init(context);
    }

    public HScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public HScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The context must be an Activity, or the cast throws. Each page is assumed to be one full
     * screen width.
     */
    private void init(Context context){
        this.context = context;
        gestureDetector = new GestureDetector(context, gestureListener);
        DisplayMetrics d = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(d);
        pageWidth = d.widthPixels;
        screenHeight = d.heightPixels;
        setSmoothScrollingEnabled(true);
    }

    public final void setArrowsEnabled(boolean enabled) {
        arrowsEnabled = enabled;
        // Both arrows exist only after inflation. Before that, the flag is just stored and
        // onFinishInflate applies it.
        if (rightArrow != null & leftArrow != null) {
            if (enabled) {
                rightArrow.setOnClickListener(this);
                leftArrow.setOnClickListener(this);
            } else {
                rightArrow.setOnClickListener(null);
                leftArrow.setOnClickListener(null);
            }
        }
    }

    /** release resources */
    public final void release(){
        gestureDetector = null;
        if (mainLayout instanceof ScrollIndicator){
            ((ScrollIndicator) mainLayout).reset();
        }
        if (subLayout instanceof ScrollIndicator){
            ((ScrollIndicator) subLayout).reset();
        }
        mainLayout = null;
        subLayout = null;
        listener = null;
    }

    /** set the page listener if needed */
    public final void setListener(PageListener list){
        listener = list;
    }

    // returns the current page
    public static int getCurrentPage(){
        // Static, so every instance reads and writes the same page.
        return currentPage;
    }

    // check if is the first page
    public static boolean isFirstPage(){
        return (currentPage == 0);
    }

    // back to the first page
    public final void scrollToStart(){
        currentPage = 0;
        // Jumps without animation and without notifying the listener.
        scrollTo(0*pageWidth, 0);
    }

    // called when this object is inflated
    @Override
    protected void onFinishInflate() {
        // gets the main layout
        mainLayout = (RelativeLayout) findViewWithTag("hscroll_layout_main");

        // creates the right side arrow to change page
        rightArrow = new ImageView(this.context);
        // The arrow ids double as target pages in onClick (right = 1, left = 0), so they must stay
        // 1 and 0.
        rightArrow.setImageResource(DrawableIds.arrowRight);
        rightArrow.setId(1);
        // The edge width stays at 50 until the arrow has been laid out and measured.
        rightArrow.postDelayed(new ArrowWidthUpdater(this), 2000);

        // add the right side arrow
        int margin = screenHeight / 4;
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        l.setMargins(0, 0, 0, margin);
        mainLayout.addView(rightArrow, l);

        // gets the sub layout
        subLayout = (RelativeLayout) findViewWithTag("hscroll_layout_sub");

        // creates the left side arrow
        leftArrow = new ImageView(this.context);
        leftArrow.setId(0);
        leftArrow.setImageResource(DrawableIds.arrowLeft);

        // add the left side arrow
        l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        l.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        l.setMargins(0, 0, 0, margin);
        subLayout.addView(leftArrow, l);

        if (arrowsEnabled) {
            rightArrow.setOnClickListener(this);
            leftArrow.setOnClickListener(this);
        }

        super.onFinishInflate();
    }

    // called when a touch on the screen happens
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every event goes to the gesture detector first. It then goes straight to the current
        // page, bypassing the scroll view's own touch scrolling.
        int action = ev.getAction();

        // Single finger gesture
        if (CompatUtils.getPointerCount(ev) == 1) {

            // dispatch any gesture
            if (gestureDetector.onTouchEvent(ev))
                return true;
            // dragging the page
            else if (action == MotionEvent.ACTION_UP && dragging) {
                // The page is chosen by the midpoint. With pageWidth 480, any scrollX below 240
                // returns to page 0.
                if (getScrollX() < pageWidth/2)
                    scrollToPage(0);
                else
                    scrollToPage(1);
                return true;
            }
        }
        // dragging blocks the input to the pages
        if (!dragging){
            // A child's exception is only printed, and the event is still reported as consumed.
            try{
                // dispatch to the main page
                if (currentPage == 0)
                    return mainLayout.dispatchTouchEvent(ev);
                    // dispatch to the sub page
                else
                    return subLayout.dispatchTouchEvent(ev);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }

    /** programmatically toggle the scroller */
    public final void toggle(){
        if (currentPage == 0){
            scrollToPage(1);
        }
        else {
            scrollToPage(0);
        }
    }

    /** special scroll to page, using software animation, rather than the build-in animation */
    public final void scrollToPage(int id){

        // blocks concurrent animations
        if (!animating){
            // The page is set before the animation starts, so currentPage leads the visible scroll
            // position.
            currentPage = id;

            // updates the page indicator
            if (mainLayout instanceof ScrollIndicator){
                ((ScrollIndicator) mainLayout).setOffset(id * 176);
            }

            // cheap smooth scroll before API 14
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                smoothScrollTo(pageWidth * id, 0);
            }

            // modern animation for androids
            else {
                int pageX = getScrollX();
                long animationTimeInMs = 300;
                try {
                    // The duration is proportional to the remaining distance. From 240 to 480 with
                    // pageWidth 480 gives 300*240/480 = 150 ms. A zero pageWidth throws and keeps
                    // 300.
                    animationTimeInMs = animationTimeInMs * Math.abs(pageWidth * id - pageX) / pageWidth;
                } catch (Exception e) {
                    // nothing
                }

                try {
                    // The "scrollX" property animates through setScrollX.
                    Object animator = CompatUtils.invokeStatic("android.animation.ObjectAnimator", "ofInt",
                            new Class<?>[]{Object.class, String.class, int[].class},
                            new Object[]{this, "scrollX", new int[]{pageX, pageWidth * id}});

                    CompatUtils.invokeMethod(animator, "setDuration", new Class<?>[]{long.class}, new Object[]{animationTimeInMs});
                    CompatUtils.invokeNoArgs(animator, "start");
                    // Set only when the animator started. The fallback path leaves it false.
                    animating = true;
                }
                catch (Exception e) {
                    smoothScrollTo(pageWidth * id, 0);
                }
            }

            // clear dragging state on animation end
            mainLayout.postDelayed(new ScrollFlagReset(this), 300);
            // The listener is told when the move starts, not when it ends.
            if (listener != null)
                listener.onPageChanged(id);
        }
    }

    /** updates the layout after a activity orientation change */
    public final void updateLayout(Activity activity){
        // recaulculates the screen size
        DisplayMetrics d = new DisplayMetrics();
        // Recomputes sizes after rotation. The realignment happens in onSizeChanged.
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);
        pageWidth = d.widthPixels;
        screenHeight = d.heightPixels;

        // change the width of each layout
        ViewGroup.LayoutParams l = mainLayout.getLayoutParams();
        l.width = pageWidth;
        mainLayout.setLayoutParams(l);
        l = subLayout.getLayoutParams();
        l.width = pageWidth;
        subLayout.setLayoutParams(l);

        // change margin bottom from the arrows
        try{
            int margin = screenHeight / 4;
            RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams) rightArrow.getLayoutParams();
            r.setMargins(0, 0, 0, margin);
            rightArrow.setLayoutParams(r);
            r = (RelativeLayout.LayoutParams) leftArrow.getLayoutParams();
            r.setMargins(0, 0, 0, margin);
            leftArrow.setLayoutParams(r);
        }
        catch (Exception e){
            // nothing
        }
    }

    // called when scroll view changes size
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // scrolls to the current page in a delayed task
        handler.post(new ScrollToPageTask(this));
    }

    /**
     * The value goes to the indicator as-is, without the scaling that scrollToPage applies.
     */
    public final void notifyPage(int page){
        if (mainLayout instanceof ScrollIndicator){
            ((ScrollIndicator) mainLayout).setOffset(page);
        }
    }

    @Override
    public void onClick(View v) {
        // The view id is the target page.
        int page = v.getId();
        scrollToPage(page);
    }

}
