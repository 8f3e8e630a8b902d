/*
 * A RelativeLayout that intercepts a downward drag when its ListViewEx is at the top. While the
 * finger moves, all children shift down by half the drag. On release past a quarter of the height
 * it sets refreshing and calls the listener; otherwise it resets. The children stay shifted until
 * refreshFinish moves them back and clears refreshing.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Pulling its content down from the top by more than a quarter of its height asks the listener
 * to refresh; refreshFinish ends the refresh.
 */
public class PullToRefreshLayout extends RelativeLayout {

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private ListViewEx content;
	private float downY;
	private boolean refreshing;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Package-private; ListViewEx.setPullToRefreshLayout calls this.
	 */
	void setContent(ListViewEx content) {
		this.content = content;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void refreshFinish(int result) {
		refreshing = false;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The press position is the origin for both the intercept test and the pull distance
			// in onTouchEvent.
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Takes over once the finger is more than 20 pixels below the press, if no refresh is
			// running and the list is at the top; with no list set, the top check is skipped.
			return !refreshing && ev.getY() - downY > 20 && (content == null || content.isAtTop());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dragging upward clamps to 0, so the children never move above their place.
		float pulled = Math.max(0, event.getY() - downY);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < getChildCount(); i++) {
					// Children follow at half the finger's distance.
					getChildAt(i).setTranslationY(pulled / 2);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Example: with a height of 800 the threshold is 200, so a 250-pixel pull
				// refreshes and a 150-pixel pull snaps back. Without a listener, the layout always
				// snaps back.
				if (pulled > getHeight() / 4f && listener != null) {
					refreshing = true;
					listener.onRefresh();
				} else {
					refreshFinish(SUCCEED);
				}
				return true;
		}
		return true;
	}
}
