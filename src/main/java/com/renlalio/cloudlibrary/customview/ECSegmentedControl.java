/*
 * A horizontal LinearLayout of equally wide TextView tabs. The tabs are built from android:entries
 * or from string arrays. Each tab's click goes through reselect, which updates selectedIndex and
 * lastSelectedIndex, repaints every tab, and notifies the listener. setSelectedIndex does the same
 * without notifying. A tab whose text matches a drawable resource name shows that drawable above
 * an empty label.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one selected. The tabs come from android:entries or from the setters; a tab whose
 * text names a drawable shows that drawable instead.
 */
public class ECSegmentedControl extends LinearLayout {

	public interface OnSegmentChangeListener {
		void onSegmentSelected(int index);
	}

	private OnSegmentChangeListener listener;
	/**
	 * -1 means no tab is selected; paint then highlights none.
	 */
	private int selectedIndex = -1;
	private int lastSelectedIndex = -1;

	public ECSegmentedControl(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ECSegmentedControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Reads the standard android:entries attribute from XML; without it, no tabs are built
		// until a setter runs.
		TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
		CharSequence[] entries = array.getTextArray(0);
		array.recycle();
		if (entries != null) {
			setSegmentStrings(entries);
		}
	}

	public void setECSegmentedControlListener(OnSegmentChangeListener listener) {
		this.listener = listener;
	}

	public void setSegmentStrings(CharSequence[] strings) {
		removeAllViews();
		for (int i = 0; i < strings.length; i++) {
			// Each click listener captures its own copy of the loop index.
			final int index = i;
			TextView item = new TextView(getContext());
			item.setGravity(Gravity.CENTER);
			item.setPadding(8, 16, 8, 16);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reselect(index);
				}
			});
			// Zero width with weight 1 gives every tab the same share of the row.
			addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			// Passes notify = false so that building the tabs never fires the listener.
			setItemText(i, strings[i].toString(), false);
		}
		// The old selection survives a rebuild while it is still in range; otherwise it is
		// cleared.
		if (selectedIndex >= strings.length) {
			selectedIndex = -1;
		}
		paint();
	}

	public void setItemsRes(int arrayRes, boolean notify) {
		// An unset selection (-1) becomes 0, so the first tab is selected after reloading.
		setItemsResAt(arrayRes, Math.max(selectedIndex, 0), notify);
	}

	public void setItemsResAt(int arrayRes, int index, boolean notify) {
		setSegmentStrings(getResources().getTextArray(arrayRes));
		if (notify) {
			reselect(index);
		} else {
			setSelectedIndex(index);
		}
	}

	public void setItemText(int index, String text, boolean notify) {
		// index must be an existing tab; getChildAt returns null otherwise and the setText call
		// throws.
		TextView item = (TextView) getChildAt(index);
		// getIdentifier returns 0 when no drawable has that name. Example: the text "ic_home",
		// with a drawable of that name in the package, shows the image and no label.
		int icon = getResources().getIdentifier(text, "drawable", getContext().getPackageName());
		if (icon != 0) {
			item.setText("");
			item.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		} else {
			item.setText(text);
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if (notify && listener != null) {
			listener.onSegmentSelected(index);
		}
	}

	/**
	 * Selects a tab without telling the listener.
	 */
	public void setSelectedIndex(int index) {
		// lastSelectedIndex moves only when the selection actually changes. reselect moves it
		// every time, so after reselecting the same tab both indices are equal.
		if (index != selectedIndex) {
			lastSelectedIndex = selectedIndex;
			selectedIndex = index;
		}
		paint();
	}

	/**
	 * Selects a tab, as a tap does, and tells the listener even if it was selected already.
	 */
	public void reselect(int index) {
		lastSelectedIndex = selectedIndex;
		selectedIndex = index;
		paint();
		if (listener != null) {
			listener.onSegmentSelected(index);
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * The tab that was selected before the current one.
	 */
	public int getLastSelectedIndex() {
		return lastSelectedIndex;
	}

	private void paint() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView item = (TextView) getChildAt(i);
			boolean selected = i == selectedIndex;
			item.setSelected(selected);
			// The selected tab gets a filled highlight and white text; all others get a light
			// background and black text.
			item.setBackgroundColor(selected ? Color.rgb(0x1e, 0x88, 0xe5) : Color.rgb(0xee, 0xee, 0xee));
			item.setTextColor(selected ? Color.WHITE : Color.BLACK);
		}
	}
}
