/*
 * Drop-down menu of ActionItem rows shown under an anchor view. Items are collected with
 * addAction. Each call to show sets a fresh adapter over that list and then drops the window below
 * the anchor. Tapping a row dismisses the window first and then passes the item and its position
 * to the listener set with setItemOnClickListener. The adapter and the click handler read the same
 * list, so a row's position always names the same entry in both.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏右侧按钮弹出的菜单
 */
public class TitlePopup extends PopupWindow {

	private Context mContext;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;
	private ListView mListView;

	public TitlePopup(Context context) {
		super(context);
		mContext = context;
		// 160 dp converted to pixels; at density 2.0 the window is 320 px wide.
		setWidth((int) (160 * context.getResources().getDisplayMetrics().density));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so touches outside the window dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		mListView = new ListView(context);
		setContentView(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The window is closed before the listener runs, so whatever the listener opens is
				// not covered by this menu.
				dismiss();
				if (mItemOnClickListener != null)
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
			}
		});
	}

	/**
	 * Null items are ignored; duplicates are kept and show as separate rows.
	 */
	public void addAction(ActionItem action) {
		if (action != null)
			mActionItems.add(action);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	public void show(View anchor) {
		// A new adapter on every call means items added since the last show are counted.
		mListView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mActionItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused when the list recycles them, so every attribute is set again
				// each time and a recycled row never keeps an old title or icon.
				TextView tv = convertView == null ? new TextView(mContext) : (TextView) convertView;
				// 12 dp of padding; at density 3.0 that is 36 px on every side.
				int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
				tv.setPadding(pad, pad, pad, pad);
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				ActionItem item = mActionItems.get(position);
				tv.setText(item.mTitle);
				// The icon sits to the left of the title; a null mDrawable gives a row with no
				// icon.
				tv.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
				return tv;
			}
		});
		showAsDropDown(anchor);
	}

	public static interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}
}
