/*
 * Shows the signed-in user's orders grouped by category in an expandable list, taking them from a
 * cached JSON file or from the order URL in the app config. loadOrders chooses between cache and
 * network, and requestOrders fetches the orders and rewrites the cache. Both paths feed
 * parseOrderData, which builds categories through parseCategory and parseOrder and passes them to
 * showCategories or showEmptyView. Orders whose budan is 1 are moved out of each category into an
 * extra category appended at the end. The needRefresh flag, set from the intent or by
 * pull-to-refresh, decides whether an existing cache is bypassed.
 */
package com.renlalio.cloudlibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renlalio.res.R;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.cloudlibrary.adapter.CategoryAdapter;
import com.renlalio.cloudlibrary.businessutil.AccountUtil;
import com.renlalio.cloudlibrary.customview.XExpandableListView;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.Category;
import com.renlalio.cloudlibrary.entity.Order;
import com.renlalio.common.AppPreferences;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.utils.EncodeUtil;
import com.renlalio.common.utils.FileSizeFormatter;
import com.renlalio.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManageActivity extends BaseActivity {

	private YfHeader header;
	private XExpandableListView expandableListView;
	private TextView noDataText;
	/**
	 * Rebuilt on each parse; onResume reloads while it is null or empty.
	 */
	private List<Category> categories;
	/**
	 * Reassigned by every parseCategory call, so after a parse it holds only the order list of the
	 * last category parsed.
	 */
	private List<Order> orders;
	/**
	 * File inside the StoragePaths cache directory holding the "list" object of the last good
	 * response, or an empty string after a response with an empty list.
	 */
	private String cacheFileName = "order_list.json";
	// flag for refresh data from network
	private boolean needRefresh = false;
	// which group expanded current
	int expandedGroupPosition = -1;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_manage);
		header = (YfHeader) findViewById(R.id.yfHeader);
		header.setTitle(getString(R.string.OrderManageActivity_order_manage));
		header.setRightText(getString(R.string.common_refresh));
		expandableListView = (XExpandableListView) findViewById(R.id.order_group_listview);
		// Removes the default expand arrow from group rows.
		expandableListView.setGroupIndicator(null);
		// Load-more is disabled, which is why onLoadMore below does nothing.
		expandableListView.setPullLoadEnable(false);
		
		noDataText = (TextView) findViewById(R.id.txt_no_data);
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		// Baidu statistics event.
		StatService.onEvent(this, "viewOrder",
				AppPreferences.getInstance().getString("userName", ""), 1);

		// Passing "refresh" as true skips the cache on the first load; otherwise cached orders are
		// shown if present.
		needRefresh = intent.getBooleanExtra("refresh", false);
		// clear the reminder
		AppPreferences.getInstance().putInt("remind_ddgl",
				0);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		header.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The header refresh button always goes to the network, regardless of needRefresh
				// or the cache.
				requestOrders();
			}
		});
		expandableListView
				.setXListViewListener(new XExpandableListView.OnRefreshLoadListener() {
					@Override
					public void onLoadMore() {
					}

					@Override
					public void onRefresh() {
						// Set before loadOrders so an existing cache is bypassed; the flag stays
						// true afterwards, so later loadOrders calls from onResume also go to the
						// network.
						needRefresh = true;
						loadOrders();
					}
				});

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// just keep one group expanded
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Example: with group 2 open, a tap on group 5 collapses 2, expands and scrolls to
				// 5, and stores 5; a second tap on 5 collapses it and stores -1.
				if (expandedGroupPosition == -1) {
					expandableListView.expandGroup(groupPosition);
					expandableListView.setSelectedGroup(groupPosition);
					expandedGroupPosition = groupPosition;
				} else if (expandedGroupPosition == groupPosition) {
					parent.collapseGroup(expandedGroupPosition);
					expandedGroupPosition = -1;
				} else {
					expandableListView.collapseGroup(expandedGroupPosition);
					expandableListView.expandGroup(groupPosition);
					expandableListView.setSelectedGroup(groupPosition);
					expandedGroupPosition = groupPosition;
				}
				// return true to consume the click event
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loads only while nothing is shown, so returning from another screen keeps the current
		// list; if the last parse produced no categories, each resume tries again.
		if (categories == null || categories.size() == 0) {
			loadOrders();
		}
	}

	private void loadOrders() {
		String cacheContent = EncodeUtil.readFile(StoragePaths.getCacheDir(),
				cacheFileName, null);
		// Cache present and no refresh wanted parses the cache; cache present with needRefresh
		// goes to the network; a missing or empty cache also goes to the network.
		if (!TextUtils.isEmpty(cacheContent)) {
			if (needRefresh) {
				requestOrders();
			} else {
				try {
					JSONObject ordersJson = new JSONObject(cacheContent);
					parseOrderData(ordersJson);
				} catch (Exception e) {
					e.printStackTrace();
					// A cache that fails to parse shows the empty view and is not refetched here.
					showEmptyView();
				}
			}
		} else {
			requestOrders();
		}
	}

	private void requestOrders() {
		HttpClient client = new HttpClient();
		RequestParams params = new RequestParams();
		// Request parameters are encoded in GBK.
		params.setCharset("GBK");
		AppPreferences prefs = AppPreferences.getInstance();
		String name = prefs.getString("userName", "");
		String token = prefs.getString("userToken", "");
		// n=用户名&p=令牌
		params.put("n", name);
		params.put("p", token);
		params.put("fn", "l");
		params.put("from", "yd");
		client.request(
				prefs.getConfigString(AppConstants.KEY_ORDER_URL,
						""), params, new HttpCallback() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						JSONObject jsonObj = JsonUtils.parseJson(content);
						if (jsonObj != null) {
							System.out.println("json response:"
									+ jsonObj.toString());
							try {
								// A response carrying "err" never changes the list; only one
								// specific error text triggers AccountUtil.relogin, and any other
								// error is ignored.
								if (jsonObj.has("err")) {
									String err = jsonObj.getString("err");
									if ("身份验证错误".equals(err)) {
										AccountUtil
												.relogin((Activity) OrderManageActivity.this);
									}
								} else {
									// An empty-string "list" means no orders: the empty view is
									// shown and the cache is overwritten with an empty string, so
									// the next loadOrders fetches again instead of parsing.
									if ("".equals(jsonObj.get("list"))) {
										// empty json result
										showEmptyView();
										EncodeUtil.writeFile(
												"",
												StoragePaths.getCacheDir(),
												cacheFileName, null);
									} else {
										// json list available
										JSONObject ordersJson = jsonObj
												.getJSONObject("list");
										// Parsing comes before writing, so a list that fails to
										// parse throws into the catch below and never replaces the
										// cache.
										parseOrderData(ordersJson);
										EncodeUtil.writeFile(
												ordersJson.toString(),
												StoragePaths.getCacheDir(),
												cacheFileName, null);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								showEmptyView();
							}
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						// The waiting dialog opens with the request and closes in onFinish;
						// onFailure also dismisses it.
						showWaitingDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissWaitingDialog();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						dismissWaitingDialog();
						// On a network failure the last cached list is shown instead; with no
						// cache the view is left as it was.
						String cacheContent = EncodeUtil.readFile(
								StoragePaths.getCacheDir(), cacheFileName, null);
						if (!TextUtils.isEmpty(cacheContent)) {
							try {
								JSONObject ordersJson = new JSONObject(
										cacheContent);
								parseOrderData(ordersJson);
							} catch (Exception e) {
								e.printStackTrace();
								showEmptyView();
							}
						}
					}
				});
	}

	/**
	 * parse Order json data
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void parseOrderData(JSONObject json) throws JSONException {
		// A missing "category" key shows the empty view; "category" may be a single object or an
		// array, and any other type leaves categories empty, which showCategories then renders as
		// an empty list.
		if (json.has("category")) {
			categories = new ArrayList<Category>();
			if (json.get("category") instanceof JSONObject) {
				// There is only one category
				JSONObject categoryJson = json.getJSONObject("category");
				Category category = parseCategory(categoryJson);
				categories.add(category);
			} else if (json.get("category") instanceof JSONArray) {
				JSONArray categoryJsonArray = json.getJSONArray("category");
				for (int i = 0; i < categoryJsonArray.length(); i++) {
					JSONObject categoryJson = categoryJsonArray.getJSONObject(i);
					Category category = parseCategory(categoryJson);
					categories.add(category);
				}
			}
			// Example: category "X" with orders of budan 1, 0, 1 keeps its one budan-0 order, and
			// a new category named with the replenishment string plus "-X" gets the two budan-1
			// orders; new categories are appended after all originals.
			if (categories.size() > 0) {
				// process budan order
				List<Category> tmpCategories = new ArrayList<Category>();
				for (Category category : categories) {
					// category of budan orders
					Category tmpCategory = new Category(
							getString(R.string.OrderManageActivity_replenishment)
									+ "-" + category.getName());
					List<Order> orders = category.getOrder();
					if (orders.size() > 0) {
						List<Order> tmpOrders = new ArrayList<Order>();
						List<Order> budanOrders = new ArrayList<Order>();
						for (Order order : orders) {
							if (order.getBudan() == 1) {
								// budan order
								tmpOrders.add(order);
								budanOrders.add(order);
							}
						}
						tmpCategory.setOrder(tmpOrders);
						if (budanOrders.size() > 0) {
							// Removes from the list returned by getOrder, which parseCategory set,
							// so this edits the category's own order list.
							orders.removeAll(budanOrders);
						}
					}
					// A category with no budan-1 orders adds no extra category.
					if (tmpCategory.getOrder().size() > 0)
						tmpCategories.add(tmpCategory);
				}
				if (tmpCategories.size() > 0) {
					categories.addAll(tmpCategories);
				}
				// remove empty category
				List<Category> emptyCategories = new ArrayList<Category>();
				// Drops categories left with no orders, including originals whose orders all had
				// budan 1 and any parsed without orders.
				for (Category category : categories) {
					if (category.getOrder().size() == 0) {
						emptyCategories.add(category);
					}
				}
				if (emptyCategories.size() > 0) {
					categories.removeAll(emptyCategories);
				}
			}
			showCategories(categories);
		} else {
			showEmptyView();
		}
	}

	/**
	 * parse a category and return
	 * 
	 * @param categoryJson
	 *            category json
	 * @return a category object
	 * @throws JSONException
	 */
	private Category parseCategory(JSONObject categoryJson) throws JSONException {
		Category category = new Category();
		// "name" is required and a missing one throws JSONException to the caller's catch; "order"
		// may be one object or an array, and any other type yields an empty list.
		category.setName(categoryJson.getString("name"));
		orders = new ArrayList<Order>();
		if (categoryJson.get("order") instanceof JSONObject) {
			// There is only one order
			JSONObject orderJson = categoryJson.getJSONObject("order");
			Order order = parseOrder(orderJson, category);
			orders.add(order);
		} else if (categoryJson.get("order") instanceof JSONArray) {
			JSONArray orderJsonArray = categoryJson.getJSONArray("order");
			for (int j = 0; j < orderJsonArray.length(); j++) {
				JSONObject orderJson = orderJsonArray.getJSONObject(j);
				Order order = parseOrder(orderJson, category);
				orders.add(order);
			}
		}
		// sort orders by order code, in descending order.
		Collections.sort(orders, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareOrders((Order) lhs, (Order) rhs);
			}

			public int compareOrders(Order o1, Order o2) {
				// Codes compare as strings in descending order: "B1", "A2", "A10", since "A2" is
				// greater than "A10" character by character; Collections.sort is stable, so equal
				// codes keep their parsed order.
				if (o1.getCode().compareTo(o2.getCode()) > 0) {
					return -1;
				} else if (o1.getCode().compareTo(o2.getCode()) < 0) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		category.setOrder(orders);
		return category;
	}

	/**
	 * parse a order and return
	 * 
	 * @param orderJson
	 *            order json
	 * @param category
	 *            the order's category
	 * @return a order object
	 * @throws JSONException
	 */
	private Order parseOrder(JSONObject orderJson, Category category) throws JSONException {
		Order order = new Order();
		// code, customer_name and product_info are required; a missing one throws to the caller.
		order.setCode(orderJson.getString("code"));
		order.setCustomer_name(orderJson.getString("customer_name"));
		order.setProduct_info(orderJson.getString("product_info"));
		// mat_color and budan are optional, and because they share one try, a missing mat_color
		// also skips reading budan, leaving whatever value Order starts with.
		try {
			// 材料颜色
			order.setMat_color(orderJson.getString("mat_color"));
			order.setBudan(orderJson.getInt("budan"));
		} catch (Exception e1) {
		}
		// Status is the name of the category the order was parsed under, so budan orders moved
		// later still carry the original category name.
		order.setStatus(category.getName());
		return order;
	}

	private void showCategories(List<Category> categories) {
		// group names for adapter
		List<String> categoryList = new ArrayList<String>();
		for (Category category : categories) {
			categoryList.add(category.getName());
		}

		CategoryAdapter categoryAdapter = new CategoryAdapter(this,
				categoryList, categories);
		expandableListView.setAdapter(categoryAdapter);
		expandableListView.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);

		// Ends a pull-to-refresh in progress and records the refresh time after a successful
		// display.
		expandableListView.stopRefresh();
		expandableListView
				.setRefreshTime(System.currentTimeMillis());
	}
	
	private void showEmptyView() {
		expandableListView.setVisibility(View.INVISIBLE);
		noDataText.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For a result with the request code derived from the login string resource, only the
		// refresh indicator is reset; orders are not reloaded here.
		if (requestCode == FileSizeFormatter
				.toRequestCode(R.string.common_login)) {

			expandableListView.stopRefresh();
			expandableListView
					.setRefreshTime(System.currentTimeMillis());
		}
	}

}
