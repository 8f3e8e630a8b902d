/*
 * Horizontal pager on a ViewGroup: children sit side by side, each measured at the view's exact
 * size, and a Scroller animates the moves between screens. Dragging scrolls the content with the
 * finger, and on release a fling faster than 1200 px/s moves one screen, while a slower release
 * snaps to the nearest screen. The current page is also kept in GlobalState.currentPage, which is
 * shared with other code, and GlobalState.interceptDisabled leaves every gesture to the children.
 * A listener must be set before touch handling, since snapping calls it directly.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.renlalio.cloudlibrary.businessutil.GlobalState;

public class DefinedScrollView extends ViewGroup{

    private Scroller scroller;
    private VelocityTracker velocityTracker;

    /**
     * The screen shown before any scrolling.
     */
    private int defaultScreen = 0;
    private int currentScreen;
    private float lastX;

    private static final int TOUCH_STATE_IDLE = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * The distance in pixels a horizontal move must exceed before this view takes the gesture from
     * its children.
     */
    private int touchSlop;
    private static final int SNAP_VELOCITY = 1200;

    /**
     * IDLE lets touches pass to children; SCROLLING makes onInterceptTouchEvent claim the gesture.
     */
    private int touchState = TOUCH_STATE_IDLE;

    private OnPageChangeListener pageListener;

    public DefinedScrollView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public DefinedScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        currentScreen = defaultScreen;

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        int childLeft = 0;
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++){
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE){
                final int childWidth = childView.getMeasuredWidth();
                // Each visible child starts at the sum of the widths of the visible children
                // before it; GONE children take no space.
                childView.layout(childLeft, 0,
                    childLeft + childWidth, childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Both specs must be EXACTLY because every child is measured with the same specs and so
        // fills exactly one screen.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int wMode = MeasureSpec.getMode(widthMeasureSpec);
        if (wMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
        }

        final int hMode = MeasureSpec.getMode(heightMeasureSpec);
        if (hMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Measuring restores the offset of the current screen; screen 2 at width 1080 gives
        // scrollX 2160.
        scrollTo(currentScreen * width, 0);
    }

    public void snapToDestination(){
        final int width = getWidth();
        final int screenWidth = width;
        // Adding half a screen before integer division rounds to the nearest screen: scrollX 1700
        // at width 1080 gives (1700+540)/1080 = 2.
        final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
        // At or past the last screen nothing scrolls; the listener gets the child count, one more
        // than the last index.
        if (destScreen >= getChildCount() - 1){
            pageListener.onPageChanged(getChildCount());
        }else {
            snapToScreen(destScreen);
        }
    }

    public void snapToScreen(int whichScreen){
        // Clamped to 0 through childCount-1; with no children, the outer max gives 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        if (!(getScrollX() == (getWidth() * whichScreen))){
            final int delta = getWidth() * whichScreen - getScrollX();
            // The duration in ms is twice the distance, so 540px takes 1080 ms.
            scroller.startScroll(getScrollX(), 0,
                delta, 0, Math.abs(delta) * 2);
            currentScreen = whichScreen;

            // The listener is told only when the new screen differs from the shared page.
            if (currentScreen > GlobalState.currentPage) {
                GlobalState.currentPage = currentScreen;
                pageListener.onPageChanged(GlobalState.currentPage);

            } else if (currentScreen < GlobalState.currentPage) {
                GlobalState.currentPage = currentScreen;
                pageListener.onPageChanged(GlobalState.currentPage);
            }

            invalidate();
        }
    }

    public int getCurScreen(){
        return currentScreen;
    }

    public int getPage(){
        return GlobalState.currentPage;
    }

    /**
     * Jumps with no animation and leaves GlobalState and the listener untouched.
     */
    public void setToScreen(int whichScreen){
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        currentScreen = whichScreen;
        scrollTo(whichScreen * getWidth(), 0);
    }

    @Override
    public void computeScroll(){
        // Called on each redraw; while the Scroller runs, its position is applied and another
        // redraw is posted, which moves the animation forward frame by frame.
        if (scroller.computeScrollOffset()){
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e){
        // One tracker per gesture; released on ACTION_UP or ACTION_CANCEL.
        if (velocityTracker == null){
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);

        final int action = e.getAction();
        final float x = e.getX();
        final float y = e.getY();

        switch (action){
            case MotionEvent.ACTION_DOWN:
                if (!(scroller.isFinished())){
                    scroller.abortAnimation();
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive deltaX, which raises scrollX toward later
                // screens.
                final int deltaX = (int) (lastX - x);
                lastX = x;

                VelocityTracker velocityTracker = this.velocityTracker;
                // The velocity is in pixels per second, and a negative X value means a leftward
                // fling.
                velocityTracker.computeCurrentVelocity(1000);
                final int xVelocity = (int) velocityTracker.getXVelocity();

                // no scrolling past the last screen on a fast fling
                if (xVelocity < -SNAP_VELOCITY &&
                    (getCurScreen() == (getChildCount() - 1))){
                }else {
                    scrollBy(deltaX, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToScreen(getCurScreen());
                if (this.velocityTracker != null){
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                touchState = TOUCH_STATE_IDLE;
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocity = this.velocityTracker;
                velocity.computeCurrentVelocity(1000);
                int velocityX = (int) velocity.getXVelocity();
                // A fast rightward fling goes back one screen, and a fast leftward one goes
                // forward one.
                if (velocityX > SNAP_VELOCITY && getCurScreen() > 0){
                    snapToScreen((getCurScreen() - 1));
                    pageListener.onPageChanged(GlobalState.currentPage);
                }else if (velocityX < -SNAP_VELOCITY &&
                    getCurScreen() < getChildCount() - 1){
                    snapToScreen(getCurScreen() + 1);
                }else {
                    snapToDestination();
                }

                if (this.velocityTracker != null){
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                touchState = TOUCH_STATE_IDLE;
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e){
        // When this shared flag is set, every gesture goes to the children.
        if (GlobalState.interceptDisabled) return false;

        final int action = e.getAction();
        // Once scrolling, further moves are claimed without checking the slop again.
        if ((action == MotionEvent.ACTION_MOVE)
            && (touchState != TOUCH_STATE_IDLE))
            return true;

        final float x = e.getX();
        final float y = e.getY();

        switch (action){
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                // A touch that lands while an animation still runs is claimed at once, so
                // onTouchEvent can stop the animation.
                touchState = scroller.isFinished() ?
                    TOUCH_STATE_IDLE : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = TOUCH_STATE_IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(lastX - x);
                // Only horizontal distance is checked against the slop; vertical movement never
                // claims the gesture.
                if (xDiff > touchSlop)
                    touchState = TOUCH_STATE_SCROLLING;
                break;
            default:
                break;
        }

        return touchState != TOUCH_STATE_IDLE;
    }

    public void setPageListener(OnPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    public interface OnPageChangeListener{
        void onPageChanged(int pageNumber);
    }
}
