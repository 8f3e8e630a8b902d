/*
 * Shows the children of a ConfigNode as two-line list rows, a title above a value, with subclasses
 * supplying both texts through overridable hooks and reading the node through small helpers. Each
 * text is filled on its own, and an exception from either hook is caught and replaced by a
 * placeholder that names the position, so one bad entry still leaves a row.
 */
package com.renlalio.cloudlibrary.clouduser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlalio.common.ConfigNode;
import com.renlalio.res.R;

public class KeyValueAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private ConfigNode dataSource = null;
	
	public KeyValueAdapter(Context context){
		inflater = LayoutInflater.from(context);
		dataSource = null;
	}

	public KeyValueAdapter(Context context, ConfigNode ds){
		inflater = LayoutInflater.from(context);
		dataSource = ds;
	}

	@Override
	public int getCount() {
		// The row count is the number of direct children of the data source.
		return dataSource.getChildCount();
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, boxed as an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is passed in; a recycled row keeps its
			// layout and only gets new texts.
			convertView = inflater.inflate(R.layout.simple_list_item_2, null);
		}

		TextView tr = (TextView) convertView.findViewById(android.R.id.text1);
		String title;
		try {
			title = getTitleText(position);
		} catch (Exception e) {
			title = String.format("wrong title@%1$d", position);
		}
		tr.setText(title);
		
		TextView tr2 = (TextView) convertView.findViewById(android.R.id.text2);
		String value;
		try {
			value = getValueText(position);
		} catch (Exception e) {
			value = String.format("wrong value@%1$d", position);
		}
		tr2.setText(value);
		return convertView;
	}

	/**
	 * Gives 0 when the named child is missing, otherwise that child's own child count.
	 */
	protected int getCountOf(String allKeyName){
		ConfigNode allKeyNode = dataSource.getChild(allKeyName);
		if (allKeyNode == null)return 0;
		return allKeyNode.getChildCount();
	}

	protected String getValueAt(int position, String valueName){
		// A negative position reads the value from the data source itself instead of from a child.
		if (position < 0) return dataSource.getValue(valueName);
		
		ConfigNode node = dataSource.getChildAt(position);
		// When getChildAt gives null, a marker text is returned instead of failing.
		if (node == null) return "[out of range]";
		return node.getValue(valueName);
	}
	
	protected int getCountAt(int position){
		return dataSource.getChildAt(position).getChildCount();
	}
	
	protected String  getValueText(int position){
		return "not implemented";
	}
	
	protected String getTitleText(int position) throws Exception{
		return "not implemented";
	}
	
	public String  getDescription(int position){
		return "not implemented";
	}

}
