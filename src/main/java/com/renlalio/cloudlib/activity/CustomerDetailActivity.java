/*
 * Shows one customer's details in two collapsible sections and offers a popup with two actions:
 * data recovery, and marking the customer invalid. It reads "cid" and "isTemp" from the launching
 * intent. A temporary customer is drawn only from TempCustomerActivity's in-memory list. Any other
 * customer is fetched from the server as XML converted to JSON and cached per customer; the cached
 * copy is reused when the request fails. The invalid-customer path collects reasons in a dialog
 * kept open by reflection, confirms, then posts them and returns to TaskActivity. A started
 * recovery is reported back through the result when the user presses back.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.view.CusRow;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailActivity extends BaseActivity implements
	View.OnClickListener {
	/**
	 * Tag passed to l() when logging the raw server reply.
	 */
	public String TAG = CustomerDetailActivity.class.getSimpleName();
	/**
	 * Appended to the customer id to name the cache file, e.g. cid "1024" gives "1024_detail.json"
	 * under the current user's customer path.
	 */
	private String fileSuffixName = "_detail.json";
	/**
	 * Customer id from the intent extra "cid". It is used as the cache file name, as the request
	 * parameter, to find the temporary customer, and for recovery.
	 */
	private String cid;
	/**
	 * Chooses the temporary layout, hides the invalid option in the popup, skips the network fetch
	 * and is passed to RoomController.
	 */
	private boolean bIsTemp;
	/**
	 * Each expandable section has a header (rela_*), a body (ll_*) and an arrow
	 * (group_indicator_*) that onClick keeps in step.
	 */
	private LinearLayout ll_base_container;
	private LinearLayout ll_lc_container;
	private RelativeLayout rela_base_container;
	private RelativeLayout rela_lc_container;
	private ImageView group_indicator_base;
	private ImageView group_indicator_lc;
	/**
	 * Rows written by initBaseInfo (cd_*) and initLcInfo (cl_*). Response handlers fill them, so
	 * they must be bound before any request starts.
	 */
	private CusRow cd_code;
	private CusRow cd_name;
	private CusRow cd_tel;
	private CusRow cd_jdtime;
	private CusRow cd_jdname;
	private CusRow cd_tjlctime;
	private CusRow cd_designer;
	private CusRow cd_shopname;
	private CusRow cd_shopcode;
	private CusRow cd_lcspace;
	private CusRow cd_homelctime;
	private CusRow cd_addr;
	private CusRow cd_loupan;
	private CusRow cd_remark;
	private CusRow cl_lctime;
	private CusRow cl_jhgttime;
	private CusRow cl_khxz;
	private CusRow cl_zxjd;
	private CusRow cl_jhrz;
	private CusRow cl_lcxz;
	private CusRow cl_khzy;
	private CusRow cl_area;
	private CusRow cl_price;
	private CusRow cl_hx;
	private CusRow cl_ys;
	private CusRow cl_jtcy;
	private CusRow cl_qt;
	private CusRow cl_zxfg;
	private CusRow cl_ygjj;
	private CusRow cl_color;
	private CusRow cl_comment;
	/**
	 * initViews must run before initData, because the request callbacks write into the rows that
	 * initViews looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);
		cid = getIntent().getStringExtra("cid");
		bIsTemp = getIntent().getBooleanExtra("isTemp", false);
		StatService.onEvent(this, "viewCustomer", String.valueOf(cid), 1);
		initViews();
		initListener();
		initData();
	}

	void initViews() {
		LinearLayout ll_xc = (LinearLayout) findViewById(R.id.ll_zc);
		ll_base_container = (LinearLayout) findViewById(R.id.ll_base_container);
		group_indicator_base = (ImageView) findViewById(R.id.group_indicator_base);
		rela_base_container = (RelativeLayout) findViewById(R.id.rela_base_container);
		cd_code = (CusRow) findViewById(R.id.cd_code);
		cd_name = (CusRow) findViewById(R.id.cd_name);
		cd_tel = (CusRow) findViewById(R.id.cd_tel);
		// Phone numbers in the telephone row become tappable links.
		cd_tel.setValueAutolink(Linkify.PHONE_NUMBERS);
		cd_jdtime = (CusRow) findViewById(R.id.cd_jdtime);
		cd_jdname = (CusRow) findViewById(R.id.cd_jdname);
		cd_tjlctime = (CusRow) findViewById(R.id.cd_tjlctime);
		cd_designer = (CusRow) findViewById(R.id.cd_designer);
		cd_shopname = (CusRow) findViewById(R.id.cd_shopname);
		cd_shopcode = (CusRow) findViewById(R.id.cd_shopcode);
		cd_lcspace = (CusRow) findViewById(R.id.cd_lcspace);
		cd_homelctime = (CusRow) findViewById(R.id.cd_homelctime);
		cd_addr = (CusRow) findViewById(R.id.cd_addr);
		cd_loupan = (CusRow) findViewById(R.id.cd_loupan);
		cd_remark = (CusRow) findViewById(R.id.cd_remark);
		
		ll_lc_container = (LinearLayout) findViewById(R.id.ll_lc_container);
		group_indicator_lc = (ImageView) findViewById(R.id.group_indicator_lc);
		rela_lc_container = (RelativeLayout) findViewById(R.id.rela_lc_container);
		cl_lctime = (CusRow) findViewById(R.id.cl_lctime);
		cl_jhgttime = (CusRow) findViewById(R.id.cl_jhgttime);
		cl_khxz = (CusRow) findViewById(R.id.cl_khxz);
		cl_zxjd = (CusRow) findViewById(R.id.cl_zxjd);
		cl_jhrz = (CusRow) findViewById(R.id.cl_jhrz);
		cl_lcxz = (CusRow) findViewById(R.id.cl_lcxz);
		cl_khzy = (CusRow) findViewById(R.id.cl_khzy);
		cl_area = (CusRow) findViewById(R.id.cl_area);
		cl_price = (CusRow) findViewById(R.id.cl_price);
		cl_hx = (CusRow) findViewById(R.id.cl_hx);
		cl_ys = (CusRow) findViewById(R.id.cl_ys);
		cl_jtcy = (CusRow) findViewById(R.id.cl_jtcy);
		cl_qt = (CusRow) findViewById(R.id.cl_qt);
		cl_zxfg = (CusRow) findViewById(R.id.cl_zxfg);
		cl_ygjj = (CusRow) findViewById(R.id.cl_ygjj);
		cl_color = (CusRow) findViewById(R.id.cl_color);
		cl_comment = (CusRow) findViewById(R.id.cl_comment);
		
		LinearLayout ll_temp = (LinearLayout) findViewById(R.id.ll_temp);
		CusRow t_name = (CusRow) findViewById(R.id.cd_name_temp);
		CusRow t_sex = (CusRow) findViewById(R.id.cd_sex_temp);
		CusRow t_tel = (CusRow) findViewById(R.id.cd_tel_temp);
		CusRow t_loupan = (CusRow) findViewById(R.id.cd_loupan_temp);
		CusRow t_lcsj = (CusRow) findViewById(R.id.cd_lcsj_temp);
		// A temporary customer replaces the normal detail layout with a short five-row form taken
		// from the in-memory list, not the server.
		if(bIsTemp){
			ll_xc.setVisibility(View.GONE);
			ll_temp.setVisibility(View.VISIBLE);
			List<Customer> cs = TempCustomerActivity.getTempCustomers();
			if(cs!=null && cs.size()>0){
				for(Customer c : cs){
					// The first entry whose cid matches fills the rows. If none matches, the rows
					// stay as inflated.
					if(cid.equals(c.getCid())){
						t_name.setValue(c.getCname());
						t_sex.setValue(c.getCsex());
						t_tel.setValue(c.getCtel());
						t_loupan.setValue(c.getLoupan());
						t_lcsj.setValue(c.getCtime());
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Dismissed by itemsOnClick. Nothing shown in this file assigns it.
	 */
	WXHeaderSelPopWindow popWindow;

	/**
	 * Popup with the recovery and invalid-customer actions. Its fields s and r carry the chosen
	 * reasons and the remark from the reason dialog to unSold.
	 */
	class WXHeaderSelPopWindow extends PopupWindow {
		private View mMenuView;
		private LinearLayout datarecovery, expire;
		/**
		 * Reason text joined with commas; it is built by the positive button of the reason dialog.
		 */
		String s = "";
		String r = "";

		public WXHeaderSelPopWindow(final Activity context,
				View.OnClickListener itemsOnClick) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.menu_wxcustomer_pop, null);
			// Width is half the screen plus 50 px, e.g. a 720 px display gives 410 px.
			int w = context.getWindowManager().getDefaultDisplay().getWidth();
			datarecovery = (LinearLayout) mMenuView
					.findViewById(R.id.wx_datarecovery);
			expire = (LinearLayout) mMenuView.findViewById(R.id.wx_expire);
			OptionListener listener = new OptionListener(context);
			datarecovery.setOnClickListener(listener);
			expire.setOnClickListener(listener);
			
			// Temporary customers can only be recovered, not marked invalid.
			if(bIsTemp){
				expire.setVisibility(View.GONE);
			}

			// 设置MyPopupWindow的View
			this.setContentView(mMenuView);
			// 设置MyPopupWindow弹出窗体的宽
			this.setWidth(w / 2 + 50);
			// 设置MyPopupWindow弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体是否可以获得焦点
			this.setFocusable(true);
			// 设置窗口栈中的位置 出入动画
			this.setAnimationStyle(R.style.wx_head_in_out);
			// 设置透明背景
			ColorDrawable dw = new ColorDrawable(0x0000000);
			// 给MyPopupWindow设置颜色
			this.setBackgroundDrawable(dw);
			// 点击区域外取消
			mMenuView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A release above the top of pop_layout counts as a tap outside the menu and
					// closes it. Returning true consumes every touch on the menu view.
					int height = mMenuView.findViewById(R.id.pop_layout)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});

		}

		/**
		 * Handles both menu items. The popup is dismissed before either action opens its own
		 * dialog.
		 */
		class OptionListener implements View.OnClickListener {
			Activity activity;

			public OptionListener(Activity activity) {
				this.activity = activity;
			}

			@Override
			public void onClick(View v) {
				// 解散popwindow
				dismiss();
				int id = v.getId();
				if (id == R.id.wx_datarecovery) {
					showDialog();
				} else if (id == R.id.wx_expire) {
					// ----------设为无效客户
					StatService.onEvent(CustomerDetailActivity.this,
							"invalid", "pass", 1);
					// Order matters: reasons.get(i) is paired with checkbox ck_(i+1) below.
					final List<String> reasons = new ArrayList<String>();
					reasons.add(getString(R.string.CustomerDetailActivity_13));
					reasons.add(getString(R.string.CustomerDetailActivity_14));
					reasons.add(getString(R.string.CustomerDetailActivity_15));
					reasons.add(getString(R.string.CustomerDetailActivity_16));
					reasons.add(getString(R.string.CustomerDetailActivity_17));

					Builder dg = new Builder(activity);
					dg.setTitle(getString(R.string.CustomerDetailActivity_18));
					dg.setCancelable(false);
					LayoutInflater lf = LayoutInflater.from(activity);
					final View dv = lf
							.inflate(R.layout.dialog_unsold, null);
					final CheckBox ck1 = (CheckBox) dv
							.findViewById(R.id.ck_1);
					final CheckBox ck2 = (CheckBox) dv
							.findViewById(R.id.ck_2);
					final CheckBox ck3 = (CheckBox) dv
							.findViewById(R.id.ck_3);
					final CheckBox ck4 = (CheckBox) dv
							.findViewById(R.id.ck_4);
					final CheckBox ck5 = (CheckBox) dv
							.findViewById(R.id.ck_5);
					final EditText et_remark = (EditText) dv
							.findViewById(R.id.dialog_et_remark);
					dg.setView(dv);
					dg.setPositiveButton(getString(R.string.CustomerDetailActivity_19),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									// Setting the dialog superclass's private mShowing to false
									// makes the framework's automatic dismiss after a button click
									// do nothing, so the dialog stays open. If the field lookup
									// throws, the catch swallows it and none of the reason
									// handling below runs.
									try {
										// 通过反射阻止对话框在未选择原因时关闭
										Field field = d.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(d, false);
										boolean b1 = ck1.isChecked();
										boolean b2 = ck2.isChecked();
										boolean b3 = ck3.isChecked();
										boolean b4 = ck4.isChecked();
										boolean b5 = ck5.isChecked();
										// With no box checked, only a toast is shown and the
										// dialog remains open for another try.
										if (b1 || b2 || b3 || b4 || b5) {
											if (b1) {
												s += reasons
														.get(0) + ",";
											}
											if (b2) {
												s += reasons
														.get(1) + ",";
											}
											if (b3) {
												s += reasons
														.get(2) + ",";
											}
											if (b4) {
												s += reasons
														.get(3) + ",";
											}
											if (b5) {
												s += reasons
														.get(4) + ",";
											}
											// Drops the trailing comma, e.g. boxes 1 and 3 give
											// "A,C," and then "A,C".
											s = s.substring(0, s.length() - 1);
											System.out.println(s);
											r = et_remark.getText()
													.toString();
											if (!TextUtils.isEmpty(r)) {
											}
											// Restoring mShowing lets this dismiss really close
											// the reason dialog before the confirmation dialog
											// opens.
											field.set(d, true);
											d.dismiss();
											Builder dg = new Builder(
													CustomerDetailActivity.this);
											dg.setTitle(getString(R.string.CustomerDetailActivity_21));
											dg.setMessage(getString(R.string.CustomerDetailActivity_22));
											dg.setCancelable(true);
											dg.setPositiveButton(
													getString(R.string.CustomerDetailActivity_23),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Sends the remark and the joined reasons only after
															// this second confirmation.
															unSold(r, s);
														}
													});
											dg.setNegativeButton(
													getString(R.string.CustomerDetailActivity_24),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

														}
													});
											dg.show();
										} else {
											t(getString(R.string.CustomerDetailActivity_20));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					dg.setNegativeButton(getString(R.string.CustomerDetailActivity_25),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									try {
										// Cancel must restore mShowing too. Otherwise dismiss
										// would be ignored and the dialog could not be closed.
										Field field = d.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(d, true);
										d.dismiss();
									} catch (Exception e) {
									}
								}
							});
					dg.show();
				}
			}
		}

		/**
		 * Reports the customer as invalid with a GET in GBK encoding, using the stored user name
		 * and token as credentials. The URL comes from config key "key_url_delete_customer".
		 */
		void unSold(String remark, String reason) {
			AsyncHttpClient client = new AsyncHttpClient();
			// 获取请求参数
			RequestParams params = new RequestParams();
			params.setENCODING("GBK");
			final YFConfig config = YFConfig.instance();
			String username = config.get("userName", "");
			String userToken = config.get("userToken", "");
			params.put("n", username);
			params.put("p", userToken);
			params.put("fn", "cuslost");
			params.put("cid", CustomerDetailActivity.this.cid);
			params.put("cmt", remark);
			params.put("reason", reason);
			params.put("from", "yd");
			String url = config.getString("key_url_delete_customer", "");
			client.get(url, params, new StringMessageHandler() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					try {
						JSONObject xmlToJson = Utils.xml2JSON(response);
						JSONObject root = xmlToJson.getJSONObject("root");
						System.out.println(root.toString());
						int retcode = root.getInt("retcode");
						// On retcode 0 it returns to TaskActivity with force=true and the saved
						// tab (default 0). CLEAR_TOP drops the activities above it, and this one
						// finishes.
						if (retcode == 0) {
							t(getString(R.string.CustomerDetailActivity_26));
							Intent intent = new Intent(CustomerDetailActivity.this, TaskActivity.class);
							intent.putExtra("force", true);
							int mCurrentTab = YFConfig.instance().getInt("mCurrentTab", 0);
							intent.putExtra("tab", mCurrentTab);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);   
							finish();
						} else {
							// Any other code shows the server's retmsg and keeps the user here.
							t(root.getString("retmsg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onStart() {
					super.onStart();
					// The waiting dialog covers the request from onStart until onFinish or
					// onFailure.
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
						System.out.println("\u8bf7\u6c42\u53d1\u751f\u5f02\u5e38"
								+ error.getLocalizedMessage());
					}
					if (content != null) {
						System.out.println("\u8bf7\u6c42\u53d1\u751f\u5f02\u5e38"
								+ content);
					}
				}
			});
		}
	}

	/**
	 * Confirmation before recovery. Only the positive button starts DataRecovery.
	 */
	private void showDialog() {
		Builder dg = new Builder(this);
		dg.setTitle(getString(R.string.CustomerDetailActivity_0));
		dg.setMessage(getString(R.string.CustomerDetailActivity_1));
		dg.setCancelable(false);
		dg.setPositiveButton(getString(R.string.CustomerDetailActivity_2),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StatService.onEvent(CustomerDetailActivity.this,
								"dataRecovery", cid, 1);
						// Assigns the activity field read by onBackPressed. The local named
						// recovery on the next line is declared after this assignment, so it does
						// not hide the field here.
						recovery = true;
						DataRecovery recovery = new DataRecovery();
						recovery.execute();
					}
				});
		dg.setNegativeButton(getString(R.string.CustomerDetailActivity_3),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dg.show();
	}

	/**
	 * 注册监听事件
	 */
	void initListener() {
		rela_base_container.setOnClickListener(this);
		rela_lc_container.setOnClickListener(this);

	}

	/** 获取网络数据 */
	public void initData() {
		// Temporary customers were already filled from memory in initViews, so only others are
		// fetched.
		if (!bIsTemp) {
			requestCustomerInfo();
		}
	}

	/**
	 * 该方法用来请求客户信息。
	 */
	private void requestCustomerInfo() {
		// Builds the cusinfo request. The reply is handled by the anonymous handler below and sent
		// by one of two URL styles chosen by Global.isYF.
		AsyncHttpClient client = new AsyncHttpClient();
		// 获取请求参数
		RequestParams params = new RequestParams();
		params.setENCODING("GBK");
		YFConfig config = YFConfig.instance();
		String username = config.get("userName", "");
		String userToken = config.get("userToken", "");
		params.put("n", username);
		params.put("p", userToken);
		params.put("fn", "cusinfo");
		params.put("from", "yd");
		// String.valueOf turns a null cid into the text "null" rather than failing.
		params.put("cid", String.valueOf(cid));

		StringMessageHandler hander = new StringMessageHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					JSONObject userObj = Utils.xml2JSON(response);
					l(TAG, userObj.toString());
					JSONObject root = userObj.getJSONObject("root");
					int retcode = root.getInt("retcode");
					// retcode 3 sends the user to login with request code 0, and onActivityResult
					// then repeats this request.
					if (retcode == 3) {
						Toast.makeText(CustomerDetailActivity.this,
								root.getString("retmsg"), Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(CustomerDetailActivity.this,
				                            		Global.loginActivity);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 0);
					} else {
						// Every other retcode goes to doHanderData with write=true, which decides
						// whether to cache it and render it. Parse errors in this block are
						// swallowed.
						doHanderData(userObj, true);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissWatingDialog();
				// On network failure the cached "<cid>_detail.json" is rendered instead, with
				// write=false so the cache is not rewritten from itself.
				String jsonStr = FileUtil.getFromLocal(
						FileUtil.getCuurentUserCustomerPath(), cid
								+ fileSuffixName);
				if (!TextUtils.isEmpty(jsonStr)) {
					try {
						JSONObject obj = new JSONObject(jsonStr);
						doHanderData(obj, false);
					} catch (JSONException e) {
						t(getString(R.string.CustomerDetailActivity_10));
					}
				} else {
					Toast.makeText(CustomerDetailActivity.this,  getString(R.string.CustomerDetailActivity_11),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(CustomerDetailActivity.this,
							Global.loginActivity);
					// With no cache, the login screen is opened without a request code, so no
					// automatic retry follows.
					startActivity(intent);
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
		};
		// The isYF URL is a format template filled in this order: user name, token, cid,
		// "cusinfo", "yd". The other path sends the same values as request parameters.
		if(Global.isYF){
			String url = config.getString("key_url_customer_info", "");
			url = String.format(url, username, userToken, String.valueOf(cid),
					"cusinfo", "yd");
			client.get(url, hander);
		}else{
			client.get(config.getString(Key.KEY_URL_CUSTOMER, ""), params, hander);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Repeats the fetch whatever resultCode the login screen returns.
		if (requestCode == 0) {
			requestCustomerInfo();
		}
	}

	/**
	 * cname, csex and ctel are required: getString throws JSONException when they are missing, and
	 * doHanderData turns that into a toast. The other fields fall back to "".
	 */
	private void initBaseInfo(JSONObject baseinfo) throws JSONException {
		cd_code.setValue(String.valueOf(cid));
		// Name and sex are combined, e.g. "Li" and "M" give "Li[M]".
		cd_name.setValue(baseinfo.getString("cname") + "["
				+ baseinfo.getString("csex") + "]");
		cd_tel.setValue(baseinfo.getString("ctel"));
		
		cd_jdtime.setValue(baseinfo.has("lctime") ? baseinfo.getString("") : "");
		cd_jdname.setValue(baseinfo.has("") ? baseinfo.getString("") : "");
		cd_tjlctime.setValue(baseinfo.has("") ? baseinfo.getString("") : "");
		cd_designer.setValue(baseinfo.has("") ? baseinfo.getString("") : "");
		cd_shopname.setValue(baseinfo.has("") ? baseinfo.getString("") : "");
		cd_shopcode.setValue(baseinfo.has("") ? baseinfo.getString("") : "");
		cd_lcspace.setValue(baseinfo.has("space") ? baseinfo.getString("space") : "");
		cd_homelctime.setValue(baseinfo.has("lctime0") ? baseinfo.getString("lctime0") : "");
		
		cd_addr.setValue(baseinfo.has("caddr") ? baseinfo.getString("caddr") : "");
		cd_loupan.setValue(baseinfo.has("loupan") ? baseinfo.getString("loupan") : "");
		cd_remark.setValue(baseinfo.has("ccomment") ? baseinfo.getString("ccomment") : "");
	}

	/**
	 * Every field is optional and shows "" when its key is absent.
	 */
	private void initLcInfo(JSONObject lcinfo) throws JSONException {
		cl_lctime.setValue(lcinfo.has("lctime") ? lcinfo.getString("lctime") : "");
		cl_jhgttime.setValue(lcinfo.has("jhgttime") ? lcinfo.getString("jhgttime") : "");
		cl_khxz.setValue(lcinfo.has("khxz") ? lcinfo.getString("khxz") : "");
		cl_zxjd.setValue(lcinfo.has("zxjd") ? lcinfo.getString("zxjd") : "");
		cl_jhrz.setValue(lcinfo.has("jhrz") ? lcinfo.getString("jhrz") : "");
		cl_lcxz.setValue(lcinfo.has("lcxz") ? lcinfo.getString("lcxz") : "");
		cl_khzy.setValue(lcinfo.has("khzy") ? lcinfo.getString("khzy") : "");
		cl_area.setValue(lcinfo.has("area") ? lcinfo.getString("area") : "");
		cl_price.setValue(lcinfo.has("price") ? lcinfo.getString("price") : "");
		cl_hx.setValue(lcinfo.has("hx") ? lcinfo.getString("hx") : "");
		cl_ys.setValue(lcinfo.has("ys") ? lcinfo.getString("ys") : "");
		cl_jtcy.setValue(lcinfo.has("jtcy") ? lcinfo.getString("jtcy") : "");
		cl_qt.setValue(lcinfo.has("qt") ? lcinfo.getString("qt") : "");
		cl_zxfg.setValue(lcinfo.has("zxfg") ? lcinfo.getString("zxfg") : "");
		cl_ygjj.setValue(lcinfo.has("ygjj") ? lcinfo.getString("ygjj") : "");
		cl_color.setValue(lcinfo.has("color") ? lcinfo.getString("color") : "");
		cl_comment.setValue(lcinfo.has("comment") ? lcinfo.getString("comment") : "");
	}

	/**
	 * 处理数据，更新界面
	 */
	private void doHanderData(JSONObject obj, boolean write) {
		// Only a reply whose retcode is 0 is cached, so an error reply keeps the last good copy.
		if (write && obj.optJSONObject("root") != null
				&& obj.optJSONObject("root").optInt("retcode", -1) == 0) {
			FileUtil.save2Local(obj.toString(),
					FileUtil.getCuurentUserCustomerPath(), cid
							+ fileSuffixName, false);
		}
		// Rendering needs root.retcode 0 and a custom object. baseinfo and lcinfo are each drawn
		// only if present.
		try {
			if (obj.has("root")) {
				JSONObject root = obj.getJSONObject("root");
				int retCode = root.getInt("retcode");
				if (retCode == 0) {
					if (root.has("custom") == true) {
						JSONObject custom = root.getJSONObject("custom");
						if (custom.has("baseinfo")) {
							JSONObject baseinfo = custom
									.getJSONObject("baseinfo");
							initBaseInfo(baseinfo);
						}
						if (custom.has("lcinfo")) {
							JSONObject lcinfo = custom.getJSONObject("lcinfo");
							initLcInfo(lcinfo);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// If initBaseInfo throws partway, the rows already set keep their values and lcinfo is
			// not drawn.
			t(getString(R.string.CustomerDetailActivity_12));
		}
		return;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each header toggles its body between VISIBLE and GONE and swaps the arrow to match.
		if (id == R.id.rela_base_container) {
			if (ll_base_container.getVisibility() == View.VISIBLE) {
				ll_base_container.setVisibility(View.GONE);
				group_indicator_base
						.setImageResource(R.drawable.indicator_unexpanded);
			} else {
				ll_base_container.setVisibility(View.VISIBLE);
				group_indicator_base
						.setImageResource(R.drawable.indicator_expanded);
			}
		} else if (id == R.id.rela_lc_container) {
			if (ll_lc_container.getVisibility() == View.VISIBLE) {
				ll_lc_container.setVisibility(View.GONE);
				group_indicator_lc
						.setImageResource(R.drawable.indicator_unexpanded);
			} else {
				ll_lc_container.setVisibility(View.VISIBLE);
				group_indicator_lc
						.setImageResource(R.drawable.indicator_expanded);
			}
		}
	}

	/**
	 * Runs RoomController.dataRecovery off the UI thread and shows its two returned counts in a
	 * dialog afterwards.
	 */
	class DataRecovery extends AsyncTask<Void, Void, Void> {
		int[] res;

		@Override
		protected Void doInBackground(Void... params) {
			// No recovery runs for a null cid or "0". res then stays null and no result dialog
			// appears.
			if (cid != null && !"0".equals(cid)) {
				try {
					RoomController controller = new RoomController(cid,
							bIsTemp);
					// Any exception is swallowed and leaves res null, so the user sees only the
					// waiting dialog close.
					res = controller.dataRecovery();
				} catch (Exception e) {

				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWatingDialog();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissWatingDialog();
			if (res != null) {
				Builder dg = new Builder(CustomerDetailActivity.this);
				dg.setTitle(getString(R.string.CustomerDetailActivity_4));
				StringBuffer sb = new StringBuffer();
				// res[0] and res[1] are each placed between two string resources to build the
				// message.
				sb.append(getString(R.string.CustomerDetailActivity_5)).append(res[0]).append(getString(R.string.CustomerDetailActivity_6));
				sb.append(getString(R.string.CustomerDetailActivity_7)).append(res[1]).append(getString(R.string.CustomerDetailActivity_8));
				dg.setMessage(sb.toString());
				dg.setCancelable(true);
				dg.setPositiveButton(getString(R.string.CustomerDetailActivity_9),
						null);
				dg.show();
			}
		}

	}

	// 实现onClick方法
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			// 销毁弹出框
			popWindow.dismiss();
		}
	};

	/**
	 * Set once recovery is confirmed and never cleared in this activity.
	 */
	boolean recovery = false;

	@Override
	public void onBackPressed() {
		// After a recovery, back returns RESULT_OK with "recovery" true so the caller can act on
		// the recovered data. Otherwise no result is set before the normal back handling.
		if (recovery) {
			Intent intent = new Intent();
			intent.putExtra("recovery", recovery);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

}
