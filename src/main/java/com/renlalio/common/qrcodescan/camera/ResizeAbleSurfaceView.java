/*
 * A SurfaceView that, once given a width and height, reports exactly that size when measured and
 * sets the same resolution on its Surface; until then it measures like an ordinary SurfaceView.
 */
package com.renlalio.common.qrcodescan.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 提供指定宽和高来设置大小的SurfaceView
 */
public class ResizeAbleSurfaceView extends SurfaceView {

    private int fixedWidth = -1;
    private int fixedHeight = -1;


    public ResizeAbleSurfaceView(Context context) {
        super(context);
    }

    public ResizeAbleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeAbleSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A value of -1 in either field means no fixed size is set, so the parent's measure specs
        // decide; once both are set, those specs are ignored.
        if (-1 == fixedWidth || -1 == fixedHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            this.setMeasuredDimension(fixedWidth, fixedHeight);
        }
    }

    public void setFixedSize2(int fixedWidth, int fixedHeight) {
        this.fixedWidth = fixedWidth;
        this.fixedHeight = fixedHeight;
        this.getHolder().setFixedSize(fixedWidth, fixedHeight);//设置Surface分辨率
        // requestLayout triggers a new onMeasure so the stored size takes effect; without it the
        // view keeps its old size until another layout pass.
        this.requestLayout();
        this.invalidate();
    }
}
