/*
 * Lets the user tick customers from four tabbed lists, with the search bar hidden, and reports
 * every change of the ticked set to the host activity. newInstance2 packs the lists into the
 * arguments under the same keys that CustomerListFragment.onCreate reads. initData sets up an
 * adapter whose rows draw their check boxes from selectedCustomers, and row taps add customers to
 * that set or remove them. The set survives tab changes, so one selection can span several tabs.
 */
package com.renlalio.cloudlibrary.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.adapter.ListAdapterBase;
import com.renlalio.cloudlibrary.entity.Customer;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataRecoveryFragment extends BaseCustomerListFragment {

	/**
	 * It is set in onAttach, which requires the host activity to implement
	 * OnSelectionChangedListener, and it is cleared in onDetach.
	 */
	private OnSelectionChangedListener selectionListener;
	private Set<Customer> selectedCustomers;

	public interface OnSelectionChangedListener {
		void onSelectionChanged(Set<Customer> customers);
	}

	public static ViewPagerFrament newInstance2(List<Customer> tempCustomers,
			List<Customer> measureCustomers,
			List<Customer> designCustomers,
			List<Customer> productCustomers) {
		ViewPagerFrament fragment = new DataRecoveryFragment();
		Bundle args = new Bundle();
		// The casts require each list to be Serializable, as ArrayList is; any other List type
		// fails here with a ClassCastException.
		args.putSerializable("tempCustomer", (Serializable) tempCustomers);
		args.putSerializable("measureCustomer", (Serializable) measureCustomers);
		args.putSerializable("designCustomer", (Serializable) designCustomers);
		args.putSerializable("productCustomer", (Serializable) productCustomers);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initData() {
		searchLayout.setVisibility(View.GONE);
		selectedCustomers = new HashSet<Customer>();

		// 构建adapter
		adapter = new SelectAdapter(getActivity(), customers);
		listView.setAdapter(adapter);

		// 设置默认选项卡
		segmentedControl.setSelectedIndex(selectedTabIndex);

		// 加载默认表单
		loadTab(selectedTabIndex);
	}

	@Override
	protected void loadTab(int index) {
		// Unlike the customer list, this refill does not reorder, and the ticked set is kept when
		// the tab changes.
		selectedTabIndex = index;
		customers.clear();
		switch (selectedTabIndex) {
		case 0:
			// 临时客户
			customers.addAll(tempCustomers);
			break;
		case 1:
			// 测量
			customers.addAll(measureCustomers);
			break;
		case 2:
			// 设计
			customers.addAll(designCustomers);
			break;
		case 3:
			// 成品
			customers.addAll(productCustomers);
			break;
		default:
			// 默认加载
			customers.addAll(tempCustomers);
			break;
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Customer customer = (Customer) listView
						.getItemAtPosition(position);

				// The row's check box is flipped directly through the holder that getView stored
				// in the tag, and the set is updated to match. getView reads the set again
				// whenever rows are redrawn or recycled. The listener receives the live set, not a
				// copy.
				ViewHolder holder = (ViewHolder) view.getTag();
				boolean isChecked = !holder.checkBox.isChecked();
				holder.checkBox.setChecked(isChecked);

				if (isChecked) {
					selectedCustomers.add(customer);
				} else {
					selectedCustomers.remove(customer);
				}
				selectionListener.onSelectionChanged(selectedCustomers);
			}
		});
	}

	/**
	 * Empties the set, tells the host, and redraws so that getView unticks every visible box.
	 */
	public void clearSelection() {
		selectedCustomers.clear();
		selectionListener.onSelectionChanged(selectedCustomers);
		adapter.notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView imageView;
		TextView statusText;
		TextView topText;
		TextView bottomText;
		CheckBox checkBox;
	}

	protected class SelectAdapter extends ListAdapterBase<Customer> {

		public SelectAdapter(Context context, List<Customer> customers) {
			super(context, customers);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final Customer customer = getItem(position);
			ViewHolder holder;

			if (null == view) {
				view = inflater.inflate(
						R.layout.common_select_item, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view
						.findViewById(R.id.imgv_leftphoto);
				holder.statusText = (TextView) view
						.findViewById(R.id.tv_status);
				holder.topText = (TextView) view
						.findViewById(R.id.tv_text_top);
				holder.bottomText = (TextView) view
						.findViewById(R.id.tv_text_bottom);
				holder.checkBox = (CheckBox) view
						.findViewById(R.id.cb_status);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (customer.isWomen()) {
				holder.imageView.setImageResource(R.drawable.woman_78);
			} else {
				holder.imageView.setImageResource(R.drawable.man_78);
			}
			// An empty status string is shown as the temporary-customer text.
			holder.statusText.setText("".equals(customer.getCstatus()) ? context
					.getString(R.string.common_temp) : customer.getCstatus());
			holder.topText.setText(customer.getCname());
			holder.bottomText.setText(customer.getLoupan());

			// Membership uses Customer's equals and hashCode, as HashSet does.
			if (selectedCustomers.contains(customer)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			return view;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		selectionListener = (OnSelectionChangedListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		selectionListener = null;
	}
}
