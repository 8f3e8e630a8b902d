/*
 * Shows one customer's details, either from a temporary list held locally or from a server lookup
 * by customer id. The id and temp flag are read from the launching intent or saved state. They are
 * written back on save so a recreated screen loads the same customer. Non-temp customers are
 * fetched over HTTP. A successful reply is cached to a per-customer file and bound into two
 * collapsible sections of rows. When the request fails, the cached file is read and bound instead.
 */
package com.renlalio.cloudlibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.res.R;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.cloudlibrary.businessutil.AccountUtil;
import com.renlalio.cloudlibrary.businessutil.BrandUtils;
import com.renlalio.cloudlib.view.CusRow;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.utils.EncodeUtil;
import com.renlalio.common.utils.JsonUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailActivity extends BaseActivity{
	
	/**
	 * Instance field holding the simple class name, usable as a log tag.
	 */
	public String TAG=CustomerDetailActivity.class.getSimpleName();
	
	private LinearLayout baseContainer;

	private ImageView baseIndicator;

	private RelativeLayout baseLayout;

	/**
	 * Key for the whole screen: sent as the request "cid", matched against temp customers, and
	 * used to name the cache file.
	 */
	private String customerId;
	
	private CusRow codeRow;
	
	private CusRow nameRow;
	
	private CusRow telRow;
	
	private CusRow jdTimeRow;
	
	private CusRow jdNameRow;
	
	private CusRow tjlcTimeRow;
	
	private CusRow designerRow;
	
	private CusRow shopNameRow;
	
	private CusRow shopCodeRow;
	
	private CusRow lcSpaceRow;
	
	private CusRow homeLcTimeRow;
	
	private CusRow addrRow;
	
	private CusRow loupanRow;
	
	private CusRow remarkRow;
	
	private LinearLayout lcContainer;

	private ImageView lcIndicator;

	private RelativeLayout lcLayout;
	
	private CusRow lcTimeRow;
	
	private CusRow jhgtTimeRow; // 计划沟通时间
	
	private CusRow khxzRow; // 客户性质 
	
	private CusRow zxjdRow; // 装修阶段
	
	private CusRow jhrzRow; // 计划入住
	
	private CusRow lcxzRow;
	
	private CusRow khzyRow; // 客户资源
	
	private CusRow areaRow; // 面积
	
	private CusRow priceRow;
	
	private CusRow hxRow; // 户型厅室
	
	private CusRow ysRow; // 装修预算
	
	private CusRow jtcyRow; // 家庭成员
	
	private CusRow qtRow; // 其他
	
	private CusRow zxfgRow; // 装修风格
	
	private CusRow ygjjRow;
	
	private CusRow colorRow; // 客户色系
	
	private CusRow commentRow;
	
	// Suffix of the locally cached detail response file
	private String detailFileSuffix="_detail.json";
	
	
	
	/**
	 * When true, the temp panel is filled from CustomerDao and no network request is made.
	 */
	private boolean isTemp;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_customer_detail);
		StatService.onEvent(this, "viewCustomer", String.valueOf(customerId), 1);
		baseContainer = (LinearLayout) findViewById(R.id.ll_base_container);
		baseIndicator = (ImageView) findViewById(R.id.group_indicator_base);
		baseLayout=(RelativeLayout) findViewById(R.id.rela_base_container);
		codeRow=(CusRow) findViewById(R.id.cd_code);
		nameRow=(CusRow) findViewById(R.id.cd_name);
		telRow=(CusRow) findViewById(R.id.cd_tel);
		telRow.setValueAutolink(Linkify.PHONE_NUMBERS);
		jdTimeRow=(CusRow) findViewById(R.id.cd_jdtime);
		jdNameRow=(CusRow) findViewById(R.id.cd_jdname);
		tjlcTimeRow=(CusRow) findViewById(R.id.cd_tjlctime);
		designerRow=(CusRow) findViewById(R.id.cd_designer);
		shopNameRow=(CusRow) findViewById(R.id.cd_shopname);
		shopCodeRow=(CusRow) findViewById(R.id.cd_shopcode);
		lcSpaceRow=(CusRow) findViewById(R.id.cd_lcspace);
		homeLcTimeRow=(CusRow) findViewById(R.id.cd_homelctime);
		addrRow=(CusRow) findViewById(R.id.cd_addr);
		loupanRow=(CusRow) findViewById(R.id.cd_loupan);
		remarkRow=(CusRow) findViewById(R.id.cd_remark);
		lcContainer = (LinearLayout) findViewById(R.id.ll_lc_container);
		lcIndicator = (ImageView) findViewById(R.id.group_indicator_lc);
		lcLayout=(RelativeLayout) findViewById(R.id.rela_lc_container);
		lcTimeRow=(CusRow) findViewById(R.id.cl_lctime);
		jhgtTimeRow=(CusRow) findViewById(R.id.cl_jhgttime);
		khxzRow=(CusRow) findViewById(R.id.cl_khxz);
		zxjdRow=(CusRow) findViewById(R.id.cl_zxjd);
		jhrzRow=(CusRow) findViewById(R.id.cl_jhrz);
		lcxzRow=(CusRow) findViewById(R.id.cl_lcxz);
		khzyRow=(CusRow) findViewById(R.id.cl_khzy);
		areaRow=(CusRow) findViewById(R.id.cl_area);
		priceRow=(CusRow) findViewById(R.id.cl_price);
		hxRow=(CusRow) findViewById(R.id.cl_hx);
		ysRow=(CusRow) findViewById(R.id.cl_ys);
		jtcyRow=(CusRow) findViewById(R.id.cl_jtcy);
		qtRow=(CusRow) findViewById(R.id.cl_qt);
		zxfgRow=(CusRow) findViewById(R.id.cl_zxfg);
		ygjjRow=(CusRow) findViewById(R.id.cl_ygjj);
		colorRow=(CusRow) findViewById(R.id.cl_color);
		commentRow=(CusRow) findViewById(R.id.cl_comment);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		baseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(baseContainer.getVisibility()==View.VISIBLE){
					baseContainer.setVisibility(View.GONE);
					baseIndicator.setImageResource(R.drawable.indicator_unexpanded);
				}else{
					baseContainer.setVisibility(View.VISIBLE);
					baseIndicator.setImageResource(R.drawable.indicator_expanded);
				}
			}
		});
		lcLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lcContainer.getVisibility()==View.VISIBLE){
					lcContainer.setVisibility(View.GONE);
					lcIndicator.setImageResource(R.drawable.indicator_unexpanded);
				}else{
					lcContainer.setVisibility(View.VISIBLE);
					lcIndicator.setImageResource(R.drawable.indicator_expanded);
				}
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		if(savedInstanceState!=null){
			customerId=savedInstanceState.getString("cid");
			isTemp=savedInstanceState.getBoolean("bIsTemp");
		}else{
			customerId=getIntent().getStringExtra("cid");
			isTemp=getIntent().getBooleanExtra("isTemp", false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cid", customerId);
		outState.putBoolean("bIsTemp", isTemp);
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if(isTemp){
			// Hides the regular layout and shows the five-row temp layout in its place.
			LinearLayout zc=(LinearLayout) findViewById(R.id.ll_zc);
			LinearLayout temp=(LinearLayout) findViewById(R.id.ll_temp);
			CusRow nameTemp=(CusRow) findViewById(R.id.cd_name_temp);
			CusRow sexTemp=(CusRow) findViewById(R.id.cd_sex_temp);
			CusRow telTemp=(CusRow) findViewById(R.id.cd_tel_temp);
			CusRow loupanTemp=(CusRow) findViewById(R.id.cd_loupan_temp);
			CusRow lcTimeTemp=(CusRow) findViewById(R.id.cd_lcsj_temp);
			zc.setVisibility(View.GONE);
			temp.setVisibility(View.VISIBLE);
			List<Customer> tempCustomer=CustomerDao.getTempCustomers();
			if(tempCustomer!=null && tempCustomer.size()>0){
				// Takes the first temp customer whose cid equals customerId. If none matches, or
				// the list is null or empty, the temp rows are left unset.
				for (Customer customer : tempCustomer) {
					if(customerId.equals(customer.getCid())){
						nameTemp.setValue(customer.getCname());
						sexTemp.setValue(customer.getCsex());
						telTemp.setValue(customer.getCtel());
						loupanTemp.setValue(customer.getLoupan());
						lcTimeTemp.setValue(customer.getCtime());
						break;
					}
				}
			}
		} 
		if(!isTemp){
			loadCustomerDetail();
		}
	}
	/**
	 * Builds the "cusinfo" request from the stored user name and token, which default to "" when
	 * absent. The callback shows a waiting dialog on start and dismisses it on finish. A reply is
	 * either bound and cached, or it triggers the token-invalid flow.
	 */
	private void loadCustomerDetail() {
		HttpClient client=new HttpClient();
		final RequestParams requestParams=new RequestParams();
		// Request parameters are encoded as GBK rather than the client's default charset.
		requestParams.setCharset("GBK");
		PreferenceManager preference=PreferenceManager.getInstance();
		String username=preference.getString("userName", "");
        String password=preference.getString("userToken", "");
        requestParams.put("n", username);
        requestParams.put("p", password);
        requestParams.put("fn", "cusinfo");
        requestParams.put("from", "yd");
        requestParams.put("cid", String.valueOf(customerId));
        HttpCallback callback=new HttpCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject response;
					response = JsonUtils.parse(t);
					JSONObject root=response.getJSONObject("root");
					int code=root.getInt("retcode");
					// A retcode of 3 shows the server's retmsg and hands off to
					// AccountUtil.onTokenInvalid. No customer data is bound in that case. Every
					// other code goes to applyCustomerData, which binds only when the code is 0.
					if(code==3){
						String msg=root.getString("retmsg");
						Toast.makeText(CustomerDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
						AccountUtil.onTokenInvalid((Activity) CustomerDetailActivity.this);
					}else{
						applyCustomerData(response, true);
					}
				} catch (Exception e) {
					// Malformed responses are ignored.
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// The dialog is dismissed here as well as in onFinish, so the failure path never
				// leaves it showing.
				super.onFailure(t, strMsg);
				dismissWaitingDialog();
				// Fall back to the locally cached copy
				String name=customerId+detailFileSuffix;
				
				// Reads the file written by applyCustomerData, for example "42_detail.json" when
				// customerId is "42".
				String result=EncodeUtil.readFromFile(StoragePaths.getCustomerDir(), name, null);
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject response=new JSONObject(result);
						// Passes false so the cached copy is bound without being written back to
						// disk.
						applyCustomerData(response, false);
					} catch (JSONException e) {
						showToast(R.string.common_server_data_error);
					}
				}else{
					// With no cached copy, the user only gets the generic request-failed notice.
					AccountUtil.showRequestFailed((Context) CustomerDetailActivity.this);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissWaitingDialog();
			}
		};
		// For brand "yf" the configured URL is a format string filled positionally with user name,
		// token, cid, "cusinfo" and "yd". Its placeholders must follow that order. This branch
		// sends a GET, so requestParams is not used.
		if("yf".equals(BrandUtils.getBrand(this))){
			client.get(String.format(preference.getConfigString("key_url_customer_info", ""), 
					username,
					password,String.valueOf(customerId),"cusinfo","yd"),callback);
        }else{
			client.post(preference.getConfigString(AppConstants.KEY_CUSTOMER_INFO_URL, ""), requestParams, callback);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 0 reloads the detail from the server, whatever the result
		// code.
		if(requestCode==0){
			loadCustomerDetail();
		}
	}

	/**
	 * Here cname, csex and ctel are read with getString. If one is missing, a JSONException stops
	 * binding partway: rows already set keep their new values and the rest keep their old ones.
	 * Every other field falls back to "" when its key is absent. A key present with a JSON null
	 * value is rendered as the text "null".
	 */
	private void bindBaseInfo(JSONObject dataJsonObj) throws JSONException{
		
		codeRow.setValue(String.valueOf(customerId));
		// Name and sex are combined into one row, for example cname "A" with csex "B" shows
		// "A[B]".
		nameRow.setValue(dataJsonObj.getString("cname")+"["+dataJsonObj.getString("csex")+"]");
		telRow.setValue(dataJsonObj.getString("ctel"));
		jdTimeRow.setValue(dataJsonObj.has("created_at")?dataJsonObj.getString("created_at"):"");
		jdNameRow.setValue(dataJsonObj.has("creator")?dataJsonObj.getString("creator"):"");
		tjlcTimeRow.setValue(dataJsonObj.has("")?dataJsonObj.getString(""):"");
		designerRow.setValue(dataJsonObj.has("designer")?dataJsonObj.getString("designer"):"");
		shopNameRow.setValue(dataJsonObj.has("")?dataJsonObj.getString(""):"");
		shopCodeRow.setValue(dataJsonObj.has("")?dataJsonObj.getString(""):"");
		lcSpaceRow.setValue(dataJsonObj.has("space")?dataJsonObj.getString("space"):"");
		homeLcTimeRow.setValue(dataJsonObj.has("lctime0")?dataJsonObj.getString("lctime0"):"");
		addrRow.setValue(dataJsonObj.has("caddr")?dataJsonObj.getString("caddr"):"");
		loupanRow.setValue(dataJsonObj.has("loupan")?dataJsonObj.getString("loupan"):"");
		remarkRow.setValue(dataJsonObj.has("ccomment")?dataJsonObj.getString("ccomment"):"");
	}

	/**
	 * All lcinfo fields are optional. An absent key blanks its row, so stale values from an
	 * earlier load are cleared.
	 */
	private void bindLcInfo(JSONObject dataJsonObj) throws JSONException{
		lcTimeRow.setValue(dataJsonObj.has("lctime")?dataJsonObj.getString("lctime"):"");
		jhgtTimeRow.setValue(dataJsonObj.has("jhgttime")?dataJsonObj.getString("jhgttime"):"");
		khxzRow.setValue(dataJsonObj.has("khxz")?dataJsonObj.getString("khxz"):"");
		zxjdRow.setValue(dataJsonObj.has("zxjd")?dataJsonObj.getString("zxjd"):"");
		jhrzRow.setValue(dataJsonObj.has("jhrz")?dataJsonObj.getString("jhrz"):"");
		lcxzRow.setValue(dataJsonObj.has("lcxz")?dataJsonObj.getString("lcxz"):"");
		khzyRow.setValue(dataJsonObj.has("khzy")?dataJsonObj.getString("khzy"):"");
		areaRow.setValue(dataJsonObj.has("area")?dataJsonObj.getString("area"):"");
		priceRow.setValue(dataJsonObj.has("price")?dataJsonObj.getString("price"):"");
		hxRow.setValue(dataJsonObj.has("hx")?dataJsonObj.getString("hx"):"");
		ysRow.setValue(dataJsonObj.has("ys")?dataJsonObj.getString("ys"):"");
		jtcyRow.setValue(dataJsonObj.has("jtcy")?dataJsonObj.getString("jtcy"):"");
		qtRow.setValue(dataJsonObj.has("qt")?dataJsonObj.getString("qt"):"");
		zxfgRow.setValue(dataJsonObj.has("zxfg")?dataJsonObj.getString("zxfg"):"");
		ygjjRow.setValue(dataJsonObj.has("ygjj")?dataJsonObj.getString("ygjj"):"");
		colorRow.setValue(dataJsonObj.has("color")?dataJsonObj.getString("color"):"");
		commentRow.setValue(dataJsonObj.has("comment")?dataJsonObj.getString("comment"):"");
		
	}
	
	/**
	 * Validates the reply and binds it. Its flag decides whether the JSON is persisted first.
	 * Cache writing and binding check retcode separately: optInt defaults to -1, so a reply
	 * without root or retcode is never cached. The binding step uses getInt, so a missing retcode
	 * there throws and shows the data-error toast.
	 */
	private void applyCustomerData(JSONObject jsonData,boolean isSaveData){
		if(isSaveData && jsonData.optJSONObject("root")!=null && jsonData.optJSONObject("root").optInt("retcode", -1)==0){
			// Only a response whose retcode is 0 is cached, as raw text before binding, so an
			// error response keeps the last good copy for offline use.
			EncodeUtil.saveToFile(jsonData.toString(), StoragePaths.getCustomerDir(), customerId+detailFileSuffix, null);
		}
		 try {
			
			if(jsonData.has("root")){
				JSONObject root=jsonData.getJSONObject("root");
				int code=root.getInt("retcode");
				// Binding happens only for retcode 0 with a "custom" object. Any other code is
				// ignored silently here.
				if(code==0 && root.has("custom")){
					JSONObject custom=root.getJSONObject("custom");
					if(custom.has("baseinfo")){
						JSONObject baseinfo=custom.getJSONObject("baseinfo");
						bindBaseInfo(baseinfo);
					}
					
					 // The two sections are independent. A reply may carry only baseinfo or only
					 // lcinfo, and the absent section keeps its previous values.
					 if(custom.has("lcinfo")){
						JSONObject lcinfo=custom.getJSONObject("lcinfo");
						bindLcInfo(lcinfo);
					}
				}
				
			}
			
			
		} catch (JSONException e) {
			// Covers missing required fields inside either bind call, as well as malformed root
			// data.
			e.printStackTrace();
			showToast(R.string.common_server_data_error);
		}
	}
		
}
