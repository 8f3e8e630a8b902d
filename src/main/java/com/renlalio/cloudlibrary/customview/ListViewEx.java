/*
 * A ListView that reports to a PullToRefreshLayout whether it is scrolled to the very top, which
 * the layout checks before starting a pull.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that tells its PullToRefreshLayout whether it is scrolled to the top.
 */
public class ListViewEx extends ListView {

	public ListViewEx(Context context) {
		super(context);
	}

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullToRefreshLayout(PullToRefreshLayout layout) {
		// The layout stores this list and asks isAtTop on each move.
		layout.setContent(this);
	}

	boolean isAtTop() {
		// An empty list counts as at the top. Otherwise the first item must be showing with its
		// top edge at or below the top padding.
		return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}
}
