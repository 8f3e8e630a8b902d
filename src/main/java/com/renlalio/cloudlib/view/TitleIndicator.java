/*
 * Builds one equal-width tab per title and keeps the tabs in step with a ViewPager. init inflates
 * the tabs and wires each tab's click to pager.setCurrentItem. The caller reports page changes
 * through onSwitched, which marks only the matching tab as selected. init must run before any tab
 * is clicked, because the click listeners read the stored pager.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlalio.cloudlib.R;

import java.util.List;

/**
 * 页签条: 每个页签的ID为 0xffff00+序号，含标题和一个提示小点（R.id.tab_title_tips）；
 * 点一个页签翻到对应的页
 */
public class TitleIndicator extends LinearLayout {

	private static final int TAB_ID_BASE = 0xffff00;
	private ViewPager pager;

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void init(List<String> titles, ViewPager viewPager) {
		this.pager = viewPager;
		// Clearing first lets init be called again with new titles without duplicating tabs, and
		// the tab ids restart at the base.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < titles.size(); i++) {
			View tab = inflater.inflate(R.layout.title_flow_indicator, this, false);
			tab.setId(TAB_ID_BASE + i);
			((TextView) tab.findViewById(R.id.tab_title)).setText(titles.get(i));
			// Copied into a final local so each listener keeps its own position; for example, the
			// third tab always calls setCurrentItem(2).
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 splits the bar evenly, so four titles each take a quarter of
			// it.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public int getTabCount() {
		return getChildCount();
	}

	public void onSwitched(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// A position outside 0 to count-1, such as -1, leaves every tab unselected.
			getChildAt(i).setSelected(i == position);
		}
	}
}
