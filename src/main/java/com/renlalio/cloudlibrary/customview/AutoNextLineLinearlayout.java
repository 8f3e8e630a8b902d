/*
 * Lays children out left to right in rows, starting a new row when a child would reach the
 * available width. onMeasure computes every child's bounds at its natural size and stores them in
 * a table keyed by child, and onLayout only applies the stored bounds, so measuring has to run
 * before layout. Children sit 8px apart within a row, and rows sit 5px apart.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renlalio.common.utils.LogUtil;

import java.util.Hashtable;

public class AutoNextLineLinearlayout extends LinearLayout {

    int left, right, rowTop, rowBottom;
    Hashtable childBounds = new Hashtable();

    public AutoNextLineLinearlayout(Context context) {
        super(context);
    }

    public AutoNextLineLinearlayout(Context context, int layout_width, int layout_height) {
        super(context);
    }

    public AutoNextLineLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        int width = MeasureSpec.getSize(wMeasureSpec);
        int count = getChildCount();
        left = 0;
        right = 0;
        // The first row starts 5px below the top.
        rowTop = 5;
        rowBottom = 0;
        int rowStart = 0, previousChildRowHeight = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size
            // whatever space the parent allows.
            child.measure(0, 0);

            ChildBounds cb = new ChildBounds();

            // i - rowStart is how many children come before this one in the current row.
            left = computeChildLeft(i - rowStart, i);
            right = left + child.getMeasuredWidth();

            // the child no longer fits: start a new row with it
            if (right >= width) {
                left = 0;
                right = left + child.getMeasuredWidth();

                // The new row starts 5px below the previous row's lowest bottom edge.
                rowTop = previousChildRowHeight + 5;
                rowStart = i;
            }

            rowBottom = rowTop + child.getMeasuredHeight();
            previousChildRowHeight = Math.max(previousChildRowHeight, rowBottom);

            cb.left = left;
            // The top is 3px below the row top while the bottom stays at rowTop plus the measured
            // height, so the child is placed 3px shorter than it measured.
            cb.top = rowTop + 3;
            cb.right = right;
            cb.bottom = rowBottom;
            childBounds.put(child, cb);
        }

        // Height is the lowest child bottom; with no children it is 0.
        setMeasuredDimension(width, previousChildRowHeight);
    }

    @Override
    protected android.widget.LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LinearLayout.LayoutParams(0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ChildBounds mm = (ChildBounds) childBounds.get(child);
            if (mm != null)
                child.layout(mm.left, mm.top, mm.right, mm.bottom);
            else
                LogUtil.error("MyLayout", "error");
        }
    }

    private class ChildBounds {
        int left, top, right, bottom;
    }

    /**
     * Adds, recursively, the widths of the p children before index num plus 8px per step to the
     * left padding; with padding 0 and earlier widths 40 and 60, the third child starts at
     * 8+60+8+40+0 = 116.
     */
    public int computeChildLeft(int p, int num) {
        if (p > 0)
            return 8 + getChildAt(num - 1).getMeasuredWidth()
                +computeChildLeft((p - 1), num - 1);
        return getPaddingLeft();
    }
}
