/*
 * A row of indicator dots. init replaces every child, including the layout inflated in the
 * constructor, with count dot views and highlights the first. setSelection gives the dot2
 * background to the child at position and dot to the rest, so an out-of-range position leaves none
 * highlighted.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renlalio.cloudlib.R;

public class DotPager extends LinearLayout {

	public DotPager(Context context) {
		this(context, null);
	}

	public DotPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.common_dotpager, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	public void init(int count) {
		this.removeAllViews();
		for (int i = 0; i < count; i++) {
			View.inflate(getContext(), R.layout.common_dotbutton, this);
		}
		setSelection(0);
	}

	public void setSelection(int position) {
		for (int i = 0, cnt = getChildCount(); i < cnt; i++) {
			getChildAt(i).setBackgroundResource(
					i == position ? R.drawable.dot2 : R.drawable.dot);
		}
	}
}
