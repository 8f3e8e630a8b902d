/*
 * Two-level expandable list. Groups are the given names, and each group's children are the orders
 * of the Category at the same index. A group row shows the name and its order count. A child row
 * shows the code, customer name, product info and mat color, and its click opens
 * OrderDetailActivity with that order's code and status.
 */
package com.renlalio.cloudlibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renlalio.cloudlibrary.activity.OrderDetailActivity;
import com.renlalio.cloudlibrary.entity.Category;
import com.renlalio.cloudlibrary.entity.Order;
import com.renlalio.res.R;

import java.util.List;

/**
 * Order groups (one per category name) with their orders as children; a tapped order opens its
 * details with its code and status.
 */
public class CategoryAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * groups and categories are matched by index, so both lists need the same order and length;
	 * the name at index 2 labels the orders of categories.get(2).
	 */
	private List<String> groups;
	private List<Category> categories;

	public CategoryAdapter(Context context, List<String> groups, List<Category> categories) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.categories = categories;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the size of that category's order list, and the group row shows the
		// same number.
		return categories.get(groupPosition).getOrder().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return categories.get(groupPosition).getOrder().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within one group, so they are unique only inside that group;
		// hasStableIds returning false tells the list not to rely on them across changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_group, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.order_group_name);
		TextView count = (TextView) convertView.findViewById(R.id.order_group_count);
		name.setText(groups.get(groupPosition));
		count.setText(String.valueOf(getChildrenCount(groupPosition)));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_child, parent, false);
		}
		// Final so that the click listener below opens the order this row is showing.
		final Order order = (Order) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.order_code)).setText(order.getCode());
		((TextView) convertView.findViewById(R.id.order_customer_name)).setText(order.getCustomer_name());
		((TextView) convertView.findViewById(R.id.order_product_info)).setText(order.getProduct_info());
		((TextView) convertView.findViewById(R.id.order_mat_color)).setText(order.getMat_color());
		// A new listener replaces the old one on every bind, so a recycled row always opens the
		// order it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("code", order.getCode());
				intent.putExtra("status", order.getStatus());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
