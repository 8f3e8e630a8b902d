/*
 * Wraps SimpleAdapter over its own copy of the row maps, so updateData can swap rows in place. A
 * ViewBinder puts Drawable values into ImageViews and leaves every other view to SimpleAdapter's
 * default binding. getView then paints a row orange when the owner's selected items contain its
 * position.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Icon grid of the drawing menus: each row map gives a Drawable (shown in an ImageView) and a
 * name. With an owner preference, the rows it has selected are highlighted.
 */
public class GridViewAdapter extends SimpleAdapter {
	private final NewFurPreference owner_;
	private final List<Map<String, ?>> data_;

	public GridViewAdapter(Context context, NewFurPreference owner, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		// Copies data into a new list, then hands that one list both to the superclass and to
		// data_. This keeps the two views of the rows the same object.
		this(context, owner, new ArrayList<Map<String, ?>>(data), resource, from, to);
	}

	private GridViewAdapter(Context context, NewFurPreference owner, ArrayList<Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		owner_ = owner;
		data_ = data;
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object value, String text) {
				// A null value clears the image. Returning false lets SimpleAdapter bind the value
				// its usual way, such as text into a TextView.
				if (view instanceof ImageView && (value == null || value instanceof Drawable)) {
					((ImageView) view).setImageDrawable((Drawable) value);
					return true;
				}
				return false;
			}
		});
	}

	public void updateData(List<? extends Map<String, ?>> data) {
		// Clears and refills the shared list instead of replacing it, because the superclass keeps
		// reading the original list object.
		data_.clear();
		data_.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Selection is matched by position. With no owner, or no selection list, no row is
		// highlighted.
		boolean bSelected = owner_ != null && owner_.getSelectedItems() != null
				&& owner_.getSelectedItems().contains(position);
		v.setBackgroundColor(bSelected ? Color.rgb(255, 200, 120) : Color.TRANSPARENT);
		return v;
	}
}
