/*
 * Adds pull-to-refresh to a scroll view. Content goes into an inner vertical LinearLayout whose
 * first child is a hidden ProgressBar. Releasing a drag that began with the view at its top, more
 * than 120 px below its start, shows the bar and calls onRefresh once. The caller must call
 * onRefreshComplete to hide the bar and allow another refresh.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

/**
 * 可下拉刷新的滚动列表: 子视图竖直排列，在顶部下拉超过一定距离松手后回调 onRefresh，
 * 上下滚动时通知 ScrolledListener（0 向下看，1 向上看）
 */
public class ElasticScrollView extends ScrollView {

	private static final int REFRESH_DISTANCE = 120;

	private LinearLayout inner;
	private ProgressBar refreshView;
	private OnRefreshListener refreshListener;
	private ScrolledListener scrollListener;
	private float startY = -1;
	private boolean refreshing = false;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.VERTICAL);
		refreshView = new ProgressBar(context);
		refreshView.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		inner.addView(refreshView, lp);
		// Uses super.addView because a ScrollView holds one child; content goes in through
		// addChild.
		super.addView(inner, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void addChild(View child) {
		inner.addView(child);
	}

	public void removeChild(View child) {
		inner.removeView(child);
	}

	public void removeAllChildViews() {
		// Removes everything after index 0, keeping the progress bar.
		inner.removeViews(1, inner.getChildCount() - 1);
	}

	public void onRefreshComplete() {
		refreshing = false;
		refreshView.setVisibility(View.GONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setScrollListener(ScrolledListener listener) {
		this.scrollListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only if it starts at, or later reaches, scroll position 0; -1 means no
			// drag is being tracked.
			startY = getScrollY() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && getScrollY() == 0)
				startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// For example, starting at y 40 and releasing at y 200 moves 160 px, which is over 120
			// and refreshes. A release during a refresh does nothing.
			if (startY >= 0 && ev.getY() - startY > REFRESH_DISTANCE && !refreshing) {
				refreshing = true;
				refreshView.setVisibility(View.VISIBLE);
				if (refreshListener != null)
					refreshListener.onRefresh();
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A change in t alone triggers the listener: t above oldt reports 0, and t below it
		// reports 1.
		if (scrollListener != null && t != oldt)
			scrollListener.onScrollChange(t > oldt ? 0 : 1);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface ScrolledListener {
		public void onScrollChange(int direct);
	}
}
