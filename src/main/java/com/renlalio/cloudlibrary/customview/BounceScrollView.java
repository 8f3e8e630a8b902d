/*
 * Adds an elastic pull to a ScrollView. While the scroll position is at the top or the bottom,
 * finger movement shifts the single child by half the drag distance, and releasing animates the
 * child back. The first shift records the child's original bounds, and a non-empty record marks
 * the child as displaced until it is reset.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {

    private View contentView;

    private boolean pulled = false;
    private float lastTouchY;
    private Rect originalBounds = new Rect();

    public BounceScrollView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        // Only the first child is moved; with no child, touches get plain scrolling.
        if (getChildCount() > 0){
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e){
        if (contentView != null){
            handleTouch(e);
        }
        return super.onTouchEvent(e);
    }

    public void handleTouch(MotionEvent e){
        switch (e.getAction()){
            case MotionEvent.ACTION_MOVE:
                float curTouchY = e.getY();
                int dis_y = (int) (lastTouchY - curTouchY);
                // The first MOVE of a gesture has no earlier Y to compare with, so it only records
                // the position.
                if (!pulled) {
                    dis_y = 0;
                } 

                lastTouchY = curTouchY;
                if (isAtEdge()){
                    if (originalBounds.isEmpty()){
                        originalBounds.set(contentView.getLeft(),
                            contentView.getTop(),
                            contentView.getRight(),
                            contentView.getBottom());
                    }
                    // The content lags the finger at half speed: dragging down 40px gives dis_y
                    // -40, and the child moves 20px down.
                    contentView.layout(contentView.getLeft(),
                        contentView.getTop() - dis_y / 2,
                        contentView.getRight(),
                        contentView.getBottom() - dis_y / 2);
                }
                pulled = true;
                break;
            case MotionEvent.ACTION_UP:
                // A pull that shifted content is reset; every release ends the pull.
                if (hasOffset()){
                    resetPosition();
                }
                pulled = false;
                break;
            default:
                break;
        }
    }

    public void resetPosition(){
        // The layout jumps to the recorded bounds at once, and clearing the record afterwards lets
        // the next pull capture fresh bounds.
        TranslateAnimation animation =
            new TranslateAnimation(0, 0, contentView.getTop(), originalBounds.top);
        animation.setDuration(200);
        contentView.startAnimation(animation);
        contentView.layout(originalBounds.left,originalBounds.top,
            originalBounds.right,originalBounds.bottom);
        originalBounds.setEmpty();
    }

    public boolean hasOffset(){
        return !originalBounds.isEmpty();
    }

    public boolean isAtEdge(){
        // The bottom is reached when the scroll offset equals the content height minus this view's
        // height; 1000px of content in a 600px view ends at scrollY 400.
        int topY = contentView.getMeasuredHeight() - this.getHeight();
        boolean atEdge = false;
        int scrollY = getScrollY();
        if (scrollY == 0 || scrollY == topY)
            atEdge = true;

        return atEdge;
    }
}
