/*
 * A SlidingDrawer that lets touches on the navigation button through instead of intercepting them.
 * The button keeps its own clicks while drags elsewhere still reach the drawer.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;

public class YfSlidingDrawer extends SlidingDrawer {
	public YfSlidingDrawer(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}

	public YfSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The button is looked up among this drawer's descendants on every event. getRawX and
		// getRawY are screen coordinates, not coordinates relative to this view.
		View v = findViewById(R.id.btn_navigation);
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		if (BusinessUtils.isPointInView(new Point(x, y), v)) {
			return false;// 点击在导航按钮上时不拦截触摸事件
		}
		return super.onInterceptTouchEvent(ev);
	}
}
