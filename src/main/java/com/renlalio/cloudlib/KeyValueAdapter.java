/*
 * Abstract list adapter that shows one two-line row per child of an IDataContext, with subclasses
 * supplying each row's title, content and key. The row count comes from the context's child count,
 * and the protected helpers read attributes or child counts from the context or one of its
 * children for the subclasses to use.
 */
package com.renlalio.cloudlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlalio.common.IDataContext;

/**
 * 把一个数据上下文的子节点显示为 标题/内容 两行的列表，文字由子类给出
 */
public abstract class KeyValueAdapter extends BaseAdapter {

	private LayoutInflater inflater_;
	private IDataContext dc_;

	public KeyValueAdapter(Context context, IDataContext dc) {
		inflater_ = LayoutInflater.from(context);
		dc_ = dc;
	}

	protected abstract String getContent(int position);

	protected abstract String getTitle(int position) throws Exception;

	public abstract String keyForPosition(int position);

	@Override
	public int getCount() {
		// A null context gives zero rows.
		return dc_ == null ? 0 : dc_.getChildCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the subclass's key string, not a data node.
		return keyForPosition(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater_.inflate(android.R.layout.simple_list_item_2, parent, false);
		String title;
		// A failing getTitle leaves the title blank instead of breaking the row; getContent has no
		// such guard, so its exceptions propagate.
		try {
			title = getTitle(position);
		} catch (Exception e) {
			title = "";
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(title);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(getContent(position));
		return convertView;
	}

	/** position 为 -1 时取数据上下文本身的属性 */
	protected String attrForPosition(int position, String attr) {
		// Any negative position reads the root context, not only -1.
		IDataContext dc = position < 0 ? dc_ : dc_.getChild(position);
		if (dc == null)
			return "";
		String s = dc.getValue(attr);
		// A missing child and a missing attribute both give an empty string, never null.
		return s == null ? "" : s;
	}

	protected int countForAttr(String childName) {
		IDataContext dc = dc_.getChild(childName);
		// Returns 0 when no child has that name.
		return dc == null ? 0 : dc.getChildCount();
	}

	protected int countForPosition(int position) {
		IDataContext dc = dc_.getChild(position);
		return dc == null ? 0 : dc.getChildCount();
	}
}
