/*
 * Feeds a grid with one centred TextView per name, with its icon drawn above the text. names and
 * iconIds are parallel arrays, and names alone sets the cell count.
 */
package com.renlalio.cloudlibrary.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Grid cells of an icon above its name.
 */
public class ImageTextAdapter extends BaseAdapter {
	private Context context;
	private String[] names;
	private int[] iconIds;

	public ImageTextAdapter(Context context, String[] names, int[] iconIds) {
		this.context = context;
		this.names = names;
		this.iconIds = iconIds;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell only if it is a TextView. Every property is set again below, so
		// nothing from the cell's earlier position stays.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setText(names[position]);
		// The icon goes in the top slot. With no iconIds, or fewer icons than names, the cell gets
		// resource 0 (no drawable) instead of failing.
		cell.setCompoundDrawablesWithIntrinsicBounds(0, iconIds != null && position < iconIds.length ? iconIds[position] : 0, 0, 0);
		return cell;
	}
}
