/*
 * Feeds an ExpandableListView from a list of PhoneGroup objects: each group row shows its title,
 * its child count and a check box, and each child row shows one Customer's name, phone and checked
 * flag. The list is kept by reference, so changes made to it or its items appear once
 * notifyDataSetChanged runs. A click on a group's box hands the new state to that group and
 * redraws the whole list, so every row is rebound from the current data.
 */
package com.renlalio.cloudlib.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.PhoneGroup;
import com.renlalio.cloudlibrary.entity.Customer;

import java.util.List;

/**
 * 群发短信的分组客户列表: 组上的勾选框选中或取消整组，子项显示客户的名字和电话
 */
public class PhoneGroupAdapter extends BaseExpandableListAdapter {

	private List<PhoneGroup> groups;
	private LayoutInflater inflater;

	public PhoneGroupAdapter(Context context, List<PhoneGroup> groups) {
		this.groups = groups;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose children list is null counts as empty. It then shows "(0)" and has no
		// child rows, so getChild and getChildView are never asked for it.
		List<Customer> children = groups.get(groupPosition).children;
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions. With hasStableIds false, the list does not rely on them across
		// data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows reuse convertView but look up their views on every bind; child rows cache
		// them in a holder instead.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_phone_group, parent, false);
		final PhoneGroup group = groups.get(groupPosition);
		((TextView) convertView.findViewById(R.id.phone_group_title)).setText(
				group.title + " (" + getChildrenCount(groupPosition) + ")");
		CheckBox check = (CheckBox) convertView.findViewById(R.id.phone_group_check);
		// Passes the group's own state back to it with mode 1 before binding. The box then shows
		// getChecked() as it stands after that call.
		group.setChecked(1, group.getChecked());
		check.setChecked(group.getChecked());
		// A new listener is set on every bind, so a recycled row's box always acts on the group
		// now shown in it, not the one it was first made for.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled when onClick runs, so isChecked() is the new
				// state.
				group.setChecked(0, ((CheckBox) v).isChecked());
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ExpandableListHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_phone_child, parent, false);
			holder = new ExpandableListHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.phone_child_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.phone_child_tel);
			holder.chkChecked = (CheckBox) convertView.findViewById(R.id.phone_child_check);
			// The holder is stored on the row so that reuse skips the findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ExpandableListHolder) convertView.getTag();
		}
		Customer c = groups.get(groupPosition).children.get(childPosition);
		holder.tvName.setText(c.getCname());
		holder.tvPhone.setText(c.getCtel());
		// The child box only reflects c.checked here; nothing in this adapter writes the flag back
		// when a child box is tapped.
		holder.chkChecked.setChecked(c.checked);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * View cache for one child row, filled once when the row is inflated.
	 */
	public static class ExpandableListHolder {
		public TextView tvName;
		public TextView tvPhone;
		public CheckBox chkChecked;
	}
}
