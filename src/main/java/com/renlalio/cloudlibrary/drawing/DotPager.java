/*
 * A row of page-indicator dots. setPageCount builds one dot view per page, and setSelection gives
 * the selected index the dot2 background and every other dot the plain one.
 */
package com.renlalio.cloudlibrary.drawing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renlalio.res.R;

public class DotPager extends LinearLayout {

    public DotPager(Context context) {
        this(context, null);
    }

    public DotPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The first setPageCount call clears this inflated layout along with all other children.
        LayoutInflater.from(context).inflate(R.layout.common_dotpager, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
	public void setPageCount(int pageCount) {
		removeAllViews();
		for (int i = 0; i < pageCount; ++i) {
			View.inflate(getContext(), R.layout.common_dotbutton, this);
		}
		// Selection restarts at the first dot after each rebuild. A count of 0 leaves no children
		// and nothing selected.
		setSelection(0);
	}

	/**
	 * An index outside 0 to childCount-1, such as -1, leaves every dot unselected.
	 */
	public void setSelection(int index) {
		int childSize = getChildCount();
		for (int i = 0; i < childSize; i++) {
			View view = getChildAt(i);
			view.setBackgroundResource(i == index ? R.drawable.dot2 : R.drawable.dot);
		}
	}
}
