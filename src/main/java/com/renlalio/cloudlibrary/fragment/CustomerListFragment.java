/*
 * Shows one of four customer lists under tabs, with search, pull-to-refresh, a button for adding a
 * temporary customer, and a tap that opens a customer's details. onCreate reads the four lists
 * from the arguments, and onCreateView finds the views. initData needs both: it binds the adapter
 * to the customers list and loads the selected tab. loadTab and filterCustomers refill that one
 * list and notify the adapter, so the lists from the arguments are only read.
 */
package com.renlalio.cloudlibrary.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.YfApplication;
import com.renlalio.cloudlibrary.activity.HomepageActivity;
import com.renlalio.cloudlibrary.businessutil.LoginUtil;
import com.renlalio.cloudlibrary.customview.ECSegmentedControl;
import com.renlalio.cloudlibrary.customview.ListViewEx;
import com.renlalio.cloudlibrary.customview.PullToRefreshLayout;
import com.renlalio.cloudlibrary.entity.Customer;

import java.util.ArrayList;
import java.util.List;

public class CustomerListFragment extends BaseCustomerListFragment {
	private PullToRefreshLayout refreshLayout;
	protected FrameLayout newCustomerLayout;

	/**
	 * Separate request codes let onActivityResult react only to results from the detail screen (1)
	 * and the temporary-customer screen (2).
	 */
	private final int customerInfoRequestCode = 1, tempCustomerRequestCode = 2;

	@Override
	protected void initData() {
		// 构建adapter
		adapter = new CustomerAdapter(getActivity(), customers);
		// loadTab refills customers and then notifies this adapter, which is how a tab change
		// reaches the screen without building a new adapter.
		listView.setAdapter(adapter);

		// 设置默认选项卡
		segmentedControl.setSelectedIndex(selectedTabIndex);

		((ListViewEx) listView).setPullToRefreshLayout(refreshLayout);

		// 加载默认表单
		loadTab(selectedTabIndex);
	}

	@Override
	protected void loadTab(int index) {
		// The index follows the order of customerGroups: 0 temporary, 1 measure, 2 design, 3
		// product, and anything else falls back to temporary. For example, index 2 empties
		// customers, copies designCustomers in and hides the add button, which only the temporary
		// tab shows. The source lists are copied from, not changed.
		selectedTabIndex = index;
		customers.clear();
		switch (selectedTabIndex) {
		case 0:
			// 临时客户
			newCustomerLayout.setVisibility(View.VISIBLE);
			customers.addAll(tempCustomers);
			break;
		case 1:
			// 测量
			newCustomerLayout.setVisibility(View.GONE);
			customers.addAll(measureCustomers);
			break;
		case 2:
			// 设计
			newCustomerLayout.setVisibility(View.GONE);
			customers.addAll(designCustomers);
			break;
		case 3:
			// 成品
			newCustomerLayout.setVisibility(View.GONE);
			customers.addAll(productCustomers);
			break;
		default:
			// 默认加载
			newCustomerLayout.setVisibility(View.VISIBLE);
			customers.addAll(tempCustomers);
			break;
		}

		reorderCustomers();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void filterCustomers(CharSequence searchText) {
		// The add button stays hidden while search results are shown; only loadTab on tab 0 or an
		// unknown index shows it again.
		newCustomerLayout.setVisibility(View.GONE);
		super.filterCustomers(searchText);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		// 顶部刷新
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// An offline login ends the pull at once without fetching. Otherwise the host
				// reloads the customers, and the cast requires the host to be a HomepageActivity.
				if (LoginUtil.isOfflineLogin()) {
					refreshLayout.refreshFinish(0);
				} else {
					((HomepageActivity) getActivity()).refreshCustomers();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent i = new Intent();
				i.putExtra(
						"customerId",
						((Customer) listView
								.getItemAtPosition(position)).getCid());
				startNamedActivityForResult(
						"com.renlalio.cloudlibrary.activity.CustomerInfoActivity",
						i, customerInfoRequestCode);
			}
		});
		searchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty search box also empties the adapter, so no tab rows stay visible before
				// the user types.
				newCustomerLayout.setVisibility(View.GONE);
				// 清空其adapter如果文本为空
				if (TextUtils.isEmpty(searchEdit.getText())) {
					adapter.clear();
				}

				// 光标在末尾时全选文本，下一次点击则不再全选
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					String text = editText.getText().toString();
					int position = editText.getSelectionStart();
					// A select-all toggle is kept in the view's tag. With text present and the
					// cursor at its end, a tap whose tag is null or false selects all the text and
					// sets the tag to true, and the next such tap only sets it back to false.
					if (!TextUtils.isEmpty(text) && position == text.length()) {
						boolean hasFocus = false;
						if (v.getTag() != null) {
							hasFocus = ((Boolean) v.getTag()).booleanValue();
						}

						if (!hasFocus) {
							editText.setText(text);
							editText.selectAll();
							v.setTag(true);
						} else {
							v.setTag(false);
						}
					}
				}
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				// getCurrentFocus is null when nothing has focus, and no window token could be
				// read then, so the keyboard is hidden only when some view is focused.
				if (getActivity().getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(), 0);
				}

				searchEdit.setText("");
				searchEdit.clearFocus();
			}
		});

		newCustomerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (YfApplication.isOnline) {
					openActivityForResult(
							"com.renlalio.cloudlib.activity.TempCustomerActivity",
							tempCustomerRequestCode);
				} else {
					openActivityForResult(
							"com.renlalio.cloudlib.activity.TempCustomerActivity",
							tempCustomerRequestCode);
				}
			}
		});
	}

	/**
	 * Back from a customer or from adding one: the pages are built again from the stored
	 * customers.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are ignored, and so is every result when no listener is
		// set.
		if ((requestCode == customerInfoRequestCode || requestCode == tempCustomerRequestCode) && listener != null) {
			listener.onDataChanged();
		}
	}

	@Override
	public void onPageShown() {
		// customers is created in onCreate, so null means the fragment is not set up yet and
		// nothing happens. A refresh in progress is ended, then a non-empty search box wins over
		// the selected tab.
		if (customers != null) {
			refreshLayout.refreshFinish(0);

			// 如果进行了搜索则显示搜索结果
			if (searchEdit != null
					&& !TextUtils.isEmpty(searchEdit.getText())) {
				filterCustomers(searchEdit.getText());
			} else {
				loadTab(selectedTabIndex);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		customers = new ArrayList<Customer>();
		// The arguments are required and hold the four lists under these keys. A missing key
		// yields null, which is replaced below by an empty list so loadTab never passes null to
		// addAll.
		tempCustomers = (List<Customer>) getArguments().getSerializable(
				"tempCustomer");
		measureCustomers = (List<Customer>) getArguments().getSerializable(
				"measureCustomer");
		designCustomers = (List<Customer>) getArguments().getSerializable(
				"designCustomer");
		productCustomers = (List<Customer>) getArguments().getSerializable(
				"productCustomer");

		if (null == tempCustomers) {
			tempCustomers = new ArrayList<Customer>();
		}
		if (null == measureCustomers) {
			measureCustomers = new ArrayList<Customer>();
		}
		if (null == designCustomers) {
			designCustomers = new ArrayList<Customer>();
		}
		if (null == productCustomers) {
			productCustomers = new ArrayList<Customer>();
		}
		// 合并列表
		customerGroups = new List[] { tempCustomers, measureCustomers,
				designCustomers, productCustomers };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts, container,
				false);

		segmentedControl = (ECSegmentedControl) view
				.findViewById(R.id.contacts_header);
		searchLayout = (RelativeLayout) view.findViewById(R.id.rl_edit_search);
		searchEdit = (EditText) searchLayout.findViewById(R.id.edit_search);
		clearButton = (ImageView) searchLayout.findViewById(R.id.imgv_delete);

		newCustomerLayout = (FrameLayout) view
				.findViewById(R.id.fl_new_temp_customer);

		refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		// It is found as a ListViewEx because initData casts it to that type to attach the refresh
		// layout.
		listView = (ListViewEx) view.findViewById(R.id.listview_contacts);

		return view;
	}
}
