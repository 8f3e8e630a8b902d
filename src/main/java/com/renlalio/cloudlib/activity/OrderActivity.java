/*
 * Shows the current user's orders, grouped by status category, in an expandable list with
 * pull-to-refresh. loadData reads the cached JSON file order_list.json and uses it unless the
 * cache is empty or a refresh was asked for, in which case getDataFromWeb fetches XML, converts it
 * to JSON, caches the "list" object and hands it to parseOrders. parseOrders builds categories
 * through mkCategory and mkOrder, moves orders flagged budan == 1 into extra groups, drops empty
 * groups and passes the result to showOrders. Network failures fall back to the cache, and parse
 * failures fall back to showNoData. Only one group is expanded at a time, tracked by expandFlag.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.adapter.MyExpandableListAdapter;
import com.renlalio.cloudlib.bean.Category;
import com.renlalio.cloudlib.bean.Order;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.cloudlibrary.customview.XExpandableListView;
import com.renlalio.common.YFConfig;
import com.renlalio.common.YfUtil;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单显示,支持展开和折叠,下拉刷新
 * 
 */
public class OrderActivity extends BaseActivity {

	/**
	 * Name of the cache file in FileUtil.getCuurentUserOrderPath(); it is read and written under
	 * this name.
	 */
	private String fileName  = "order_list.json";
	private XExpandableListView xListView;
	private TextView textView;
	/**
	 * Holds the groups shown last; onResume loads data only while this is null or empty, so coming
	 * back to a filled screen does not fetch again.
	 */
	private List<Category> bases;
	/**
	 * Reassigned on every mkCategory call; each Category keeps the list it was given, so this
	 * field ends up pointing at the last category's list.
	 */
	private List<Order> orders;
	/**
	 * Set from the "refresh" extra or by a pull refresh; nothing in this class sets it back to
	 * false, so once true every later loadData with a non-empty cache goes to the network.
	 */
	private boolean dragRefresh = false; 
	/**
	 * -1 means no group is expanded; otherwise it holds the index of the one expanded group.
	 */
	int expandFlag = -1;//控制列表的展开

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		String username = YFConfig.instance().get("userName", "");
		// Records a "viewOrder" StatService event labelled with the user name and a count of 1.
		StatService.onEvent(this, "viewOrder", username, 1);
		initView();
		// onCreate runs before onResume, so this value is already set when the first loadData
		// runs; true makes that load skip the cache.
		boolean refresh = getIntent().getBooleanExtra("refresh", false);
		dragRefresh = refresh;
		// Resets the "remind_ddgl" counter to 0.
		YFConfig.instance().putInt("remind_ddgl", 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(bases == null || bases.size() == 0)
			loadData();
	}

	private void initView() {
		Header header = (Header) findViewById(R.id.header);
		header.setRightVisible(View.VISIBLE);
		header.setRightText(getString(R.string.OrderActivity_0));
		header.setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The header button always fetches from the network, whatever dragRefresh or the
				// cache holds.
				getDataFromWeb();
				
			}
		});
		xListView = (XExpandableListView) this.findViewById(R.id.order_group_listview);
		xListView.setGroupIndicator(null);
		// Load-more is off, which is why onLoadMore is empty.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XExpandableListView.OnRefreshLoadListener() {
			@Override
			public void onRefresh() {
				// Forces the network path in loadData; with an empty cache the network would be
				// used anyway.
				OrderActivity.this.dragRefresh = true;
				loadData();
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		xListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Example: with nothing open, tapping group 2 expands it and sets the flag to 2;
				// tapping 2 again collapses it and resets the flag to -1; tapping 5 while 2 is
				// open collapses 2, expands 5 and sets the flag to 5.
				if (expandFlag == -1) {
					// 展开被选的group
					xListView.expandGroup(groupPosition);
					// 设置被选中的group置于顶端
					xListView.setSelectedGroup(groupPosition);
					expandFlag = groupPosition;
				} else if (expandFlag == groupPosition) {
					parent.collapseGroup(expandFlag); 
					expandFlag = -1;
				} else {
					xListView.collapseGroup(expandFlag);
					// 展开被选的group
					xListView.expandGroup(groupPosition);
					// 设置被选中的group置于顶端
					xListView.setSelectedGroup(groupPosition);
					expandFlag = groupPosition;
				}
				// Returning true stops the list's default toggle, which would otherwise undo the
				// manual expand or collapse above.
				return true;
				
			}
		});
		textView = (TextView) findViewById(R.id.txt_no_data);
	}

	private void loadData(){
		String json = FileUtil.getFromLocal(FileUtil.getCuurentUserOrderPath(), fileName);
		// Cache empty: fetch. Cache present and dragRefresh set: fetch. Otherwise parse the cache,
		// and if parsing throws, show the no-data text.
		if (!TextUtils.isEmpty(json)) {
			if(dragRefresh){//下拉刷新,从网络获取
				getDataFromWeb();
			} else {
				try {
					JSONObject list = new JSONObject(json);
					parseOrders(list);
				} catch (Exception e) {
					e.printStackTrace();
					showNoData();
				}
			}
		} else {
			getDataFromWeb();
		}
	}
	
	private void getDataFromWeb(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The request uses GBK encoding and sends n and p from the stored userName and userToken,
		// plus fixed fn and from values.
		params.setENCODING("GBK");
		YFConfig config = YFConfig.instance();
		String username = config.get("userName", "");
		String userToken = config.get("userToken", "");
		params.put("n", username);
		params.put("p", userToken);
		params.put("fn", "l"); 
		params.put("from", "yd");
		// The URL comes from config under Key.KEY_URL_ORDER, with an empty string as the default.
		String url = config.getString(Key.KEY_URL_ORDER, "");
		client.get(url, params, new StringMessageHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// The response is XML and is converted to JSON first; if the conversion gives
				// null, nothing is shown or saved.
				JSONObject resObj = Utils.xml2JSON(response);//这里返回了xml,先转换
				if (resObj != null) {
					System.out.println("json response:" + resObj.toString());
					try {
						// Only an "err" value equal to this string resource opens the login screen
						// with CLEAR_TOP; any other "err" value leaves the screen unchanged. The
						// request code is checked again in onActivityResult.
						if(resObj.has("err")){//错误原因为用户过期,跳转登录页面
							if(getString(R.string.OrderActivity_1).equals(resObj.getString("err"))){
								Intent intent = new Intent(OrderActivity.this, Global.loginActivity);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, YfUtil.shortForResID(R.string.login));
							}
						} else {
							Object list = resObj.get("list");
							// An empty-string "list" means no orders: the no-data text is shown
							// and the cache is overwritten with an empty string, so the next
							// loadData goes to the network.
							if ("".equals(list)) {
								System.out.println("订单list为空");
								showNoData();
								FileUtil.save2Local("", FileUtil.getCuurentUserOrderPath(), fileName, false);
							} else {
								// Any other "list" value must be an object, or getJSONObject
								// throws and the catch shows no data. Parsing runs before saving,
								// so a parse failure leaves the old cache in place.
								JSONObject olist = resObj.getJSONObject("list");
								parseOrders(olist);
								FileUtil.save2Local(olist.toString(), FileUtil.getCuurentUserOrderPath(), fileName, false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						showNoData();
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showWatingDialog();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dismissWatingDialog();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissWatingDialog();
				if (error != null) {
					System.out.println("请求发生异常" + error.getLocalizedMessage());
				}
				if(content != null){
					System.out.println("请求发生异常" + content);
				}
				// On failure the cached JSON is shown if there is any; with an empty cache the
				// screen keeps whatever it already showed.
				String json = FileUtil.getFromLocal(FileUtil.getCuurentUserOrderPath(), fileName);
				if (!TextUtils.isEmpty(json)) {
					try {
						JSONObject list = new JSONObject(json);
						parseOrders(list);
					} catch (Exception e) {
						e.printStackTrace();
						showNoData();
					}
				}
			}
		});
	}	

	private void parseOrders(JSONObject list) throws JSONException{
		// "category" may be a single object or an array; any other type leaves bases empty, and an
		// empty list is then shown.
		if (list.has("category")) {
			bases = new ArrayList<Category>();
			if(list.get("category") instanceof JSONObject){
				JSONObject cat = list.getJSONObject("category");
				Category c = mkCategory(cat);
				bases.add(c);
			} else if (list.get("category") instanceof JSONArray){
				JSONArray array = list.getJSONArray("category");
				for (int i = 0; i < array.length(); i++) {
					JSONObject cate = array.getJSONObject(i);
					Category c = mkCategory(cate);
					bases.add(c);
				}
			}
			// 处理补打的订单
			if(bases.size() > 0){
				List<Category> cs = new ArrayList<Category>();
				for (Category ca : bases) {
					Category c = new Category(getString(R.string.OrderActivity_2) + ca.getName());
					List<Order> os = ca.getOrder();
					if(os.size() > 0){
						List<Order> als = new ArrayList<Order>();
						List<Order> rls = new ArrayList<Order>();
						for (Order or : os) {
							if(or.getBudan() == 1){
								als.add(or);
								rls.add(or);
							}
						}
						c.setOrder(als);
						if(rls.size() > 0){
							os.removeAll(rls);
						}
					}
					if(c.getOrder().size() > 0){
						cs.add(c);
					}
				}
				if(cs.size() > 0){
					bases.addAll(cs);
				}
				// A second pass removes every category left with no orders, such as one whose
				// orders were all flagged.
				List<Category> rcs = new ArrayList<Category>();
				for (Category ca : bases) {
					if(ca.getOrder().size() == 0){
						rcs.add(ca);
					}
				}
				if(rcs.size() > 0){
					bases.removeAll(rcs);
				}
			}
			
			showOrders(bases);
		} else {
			showNoData();
		}
	}
	
	private Category mkCategory(JSONObject cat) throws JSONException{
		Category category = new Category();
		category.setName(cat.getString("name"));
		orders = new ArrayList<Order>();
		// "order" may be a single object or an array; any other type leaves the category with no
		// orders, so parseOrders later drops it.
		if (cat.get("order") instanceof JSONObject) {
			JSONObject orderObj = cat.getJSONObject("order");
			orders.add(mkOrder(orderObj, category));
		} else if (cat.get("order") instanceof JSONArray) {
			JSONArray array = cat.getJSONArray("order");
			for (int i = 0; i < array.length(); i++) {
				JSONObject orderObj = array.getJSONObject(i);
				orders.add(mkOrder(orderObj, category));
			}
		}
		// 按订单号倒序
		Collections.sort(orders, new Comparator<Order>() {
			@Override
			public int compare(Order lhs, Order rhs) {
				// Returns -1 when lhs has the larger code, so larger codes come first. Codes
				// compare as strings: "B2" sorts before "B10" because '2' is greater than '1'.
				return lhs.getCode().compareTo(rhs.getCode()) > 0 ? -1 : (lhs
						.getCode().compareTo(rhs.getCode()) < 0 ? 1 : 0);
			}
		});
		category.setOrder(orders);
		return category;
	}
	
	private Order mkOrder(JSONObject orderObj, Category category) throws JSONException{
		Order o = new Order();
		// code, customer_name and product_info are required, and a missing one throws out of the
		// whole parse. mat_color and budan share one try block, so a missing mat_color also skips
		// reading budan, which then keeps Order's default.
		o.setCode(orderObj.getString("code"));
		o.setCustomer_name(orderObj.getString("customer_name"));
		o.setProduct_info(orderObj.getString("product_info"));
		try {
			o.setMat_color(orderObj.getString("mat_color"));//颜色
			o.setBudan(orderObj.getInt("budan"));//是否补打
		} catch (Exception e) {}
		// Status is set from the category name, so every order in a group shares the group's name
		// as its status.
		o.setStatus(category.getName());//状态
		return o;
	}
	
	private void showOrders(List<Category> cs) {
		// Group names are built in the same order as cs, so each group index lines up with its
		// category in the adapter.
		List<String> groups = new ArrayList<String>();
		for (Category category : cs) {
			groups.add(category.getName());
		}
		MyExpandableListAdapter adapter = new MyExpandableListAdapter(this, groups, cs);
		xListView.setAdapter(adapter);
		xListView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
		// Stops the pull-refresh indicator and stamps the refresh time after each successful
		// display.
		xListView.stopRefresh();
		xListView.setRefreshTime(System.currentTimeMillis());
	}
	
	private void showNoData(){
		// INVISIBLE keeps the list's space; a later successful load makes the list visible again.
		xListView.setVisibility(View.INVISIBLE);
		textView.setVisibility(View.VISIBLE);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from login only stops the refresh indicator; data reloads only when onResume
		// finds bases null or empty.
		if(requestCode == YfUtil.shortForResID(R.string.login)){
			this.xListView.stopRefresh();
			this.xListView.setRefreshTime(System.currentTimeMillis());
		}
	}
	
}
