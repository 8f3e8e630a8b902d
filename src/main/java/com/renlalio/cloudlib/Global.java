/*
 * Holds process-wide static state and helpers for the app. It writes configuration into the
 * default SharedPreferences, taking it either from a JSON file or from string resources. It also
 * loads customer lists from local JSON files, posts room tag XML, and moves per-user temporary
 * customers into one shared temp area. checkUpdateConfig compares a stored config version and,
 * when needed, calls putConfig, which routes to the JSON loader or the resource loader. The
 * customer filters build on getLocalCustomers and need globalContext set first. migTemp runs
 * migrateTemp behind a stored flag, so the migration repeats only until it succeeds.
 */
package com.renlalio.cloudlib;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlalio.cloudappyf.activity.LoginActivity;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.HomeImageConfig;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.StringMessageHandler;

import java.io.File;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

/**
 * 全局 掌握 命门
 *
 */
public class Global {

	/**
	 * Activity class that autokenInvalible opens; it can be reassigned to send users to a
	 * different login screen.
	 */
	public static Class<? extends Activity> loginActivity = LoginActivity.class;

	//这里要注意全局变量的重新加载
	//不要造成变量一次初始化，数据一直连着;
	public static boolean isDebug=false;
	/**
	 * Only when true does checkUpdateConfig read config_json.txt; otherwise it always falls back
	 * to the string-resource defaults.
	 */
	public static boolean isYF=false;
	public static boolean isTemCLient = false;

	/**
	 * Shared user state object; it is static, so every screen reads and writes the same instance.
	 */
	public static CloudUserState     state_; //用户状态机
	public static RoomController.Rooms.NRoom currentRoom;


	/**
	 * Constant text value shared across the app; nothing in this file reads it.
	 */
	public static final String TempClient = "TempClient";

	/**
	 * Name of the shared temporary-customer file under the temp root; migrateTemp uses the same
	 * name as a literal.
	 */
	public final static String FILENAME = "temp.json";


	public static boolean isAsync = false;


	public static NotificationManager notificationManager;

	public static boolean isUploading = false;


	/**
	 * Selected Bluetooth device, null until one is assigned.
	 */
	public static BluetoothDevice device = null;

	/**
	 * Flash mode text; it starts as "auto".
	 */
	public static String flashmode = "auto";


	/**
	 * Service classes supplied at runtime; they stay null until assigned.
	 */
	public static Class<? extends Service> asyncService ;

	public static Class<? extends Service> networkListenerService = null;


    /**
     * Path of the optional JSON configuration file, resolved once from FileUtil.getRootPath() when
     * the class loads.
     */
    public static String configJsonFile= FileUtil.getRootPath()+"config_json.txt";

	/**
	 * String.format template with nine %s slots; the arguments must follow the order in which the
	 * query parameters appear.
	 */
	public static String URL_Push_Regist = "http://cloud2.vendor.example/apns/register.php?name=%s&brand=%s&device_type=android&username=%s&order_token=%s&deviceuid=%s&channel_id=%s&appname=cloudapp&appversion=%s&devicename=%s&deviceversion=%s";

	/**
	 * Decides whether the stored configuration is stale and rewrites it. For example, if the
	 * stored version is "" and the file has no CONFIG_VERSION entry, jsonVersion stays null, the
	 * comparison fails, and the file is applied anyway.
	 */
	public static void checkUpdateConfig(Context ctx){
		YFConfig config = YFConfig.instance();
		File file = new File(configJsonFile);
		// The JSON branch is taken only when the file exists and isYF is set; either condition
		// failing leads to the resource-based version check below.
		if (file.exists()&& isYF){
			String bdjson = FileUtil.getFromLocal(file);
			try {
				org.json.JSONObject json = new org.json.JSONObject(bdjson);
				org.json.JSONArray array = json.getJSONArray("string");
				String jsonVersion = null;
				// Scans the "string" array for the first entry named CONFIG_VERSION and stops
				// there; later duplicates are ignored.
				for (int i = 0;i<array.length();  i++){
					org.json.JSONObject obj = array.getJSONObject(i);
					String name = obj.optString("name","");
					if (name.equals("CONFIG_VERSION")){
						jsonVersion = obj.getString("content");
						break;
					}
				}
				String configVersion = config.get(Key.KEY_CONFIG_VERSION, "");
				if (!configVersion.equals(jsonVersion)){
					putConfig(ctx,json);
				}

			} catch (JSONException e) {
				// A malformed file is only logged, and the existing configuration is left
				// untouched.
				e.printStackTrace();
			}
		}else{
			String oldVersion = config.get(Key.KEY_CONFIG_VERSION, "");
			String newVersion = ctx.getResources().getString(R.string.CONFIG_VERSION);
			// An empty stored version means defaults were never written, so the resource values
			// are loaded on first run as well as after a version change.
			if (DrawUtil.stringIsEmpty(oldVersion) || !oldVersion.equals(newVersion)){
				putConfig(ctx,null );

			}
		}


	}

	/**
	 * Opens a fresh editor and hands it to one of the two loaders; each loader commits its own
	 * changes, so nothing is persisted here.
	 */
	public static void putConfig(Context ctx,org.json.JSONObject json ) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor mEditor = preferences.edit();
		if (json!=null){
			initConfigForJson(ctx,mEditor,json);
		}else{
			initConfig(ctx,mEditor);
		}
	}

	/**
	 * Copies each entry of the "string" array into preferences, choosing the stored type from the
	 * content. If a JSONException occurs partway through, commit is never reached, so none of the
	 * entries are saved.
	 */
	private static void initConfigForJson(Context ctx ,SharedPreferences.Editor mEditor, org.json.JSONObject json) {
		try {
			org.json.JSONArray strs = json.getJSONArray("string");
			for (int i=0; i<strs.length(); i++){
				org.json.JSONObject obj = strs.getJSONObject(i);
				// An entry without a name is stored under the key "null".
				String name = obj.optString("name","null");
				// These four names are never overwritten from the file, so values already stored
				// under them survive a JSON update.
				if ("USER_REMNAME".equals(name)||"USER_REMPASSWORD".equals(name)||
						"key_url_order".equals(name)||"key_url_order_comment".equals(name)){
					continue;

				}
				String  value = obj.optString("content","null");
				// The match is exact and case-sensitive: "true" becomes a boolean, while "TRUE"
				// falls through and is stored as a string.
				if ("true".equals(value) || "false".equals(value)){
					boolean bool = Boolean.parseBoolean(value);
					mEditor.putBoolean(name,bool);
				}else if ("CLIENT_STAGE".equals(name)||"TEMPCLIENT_MAXCNT".equals(name)||
						"TEMPCLIENT_MERGEMODE".equals(name)||
						"NEWROOM_OPTION".equals(name)||
						"AVALIBLE_WORKMODE".equals(name)){
					// Non-numeric content for these five names throws NumberFormatException. That
					// exception is not caught by the JSONException handler, so it reaches the
					// caller and commit is skipped.
					int s = Integer.parseInt(value);
					mEditor.putInt(name,s);
				}else{
					mEditor.putString(name,value);
				}

			}
			mEditor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes every default from string resources. Booleans go through Boolean.parseBoolean, so any
	 * text other than "true" (ignoring case) becomes false. Integers go through Integer.parseInt,
	 * which throws on non-numeric text before commit.
	 */
	private static void initConfig(Context ctx, SharedPreferences.Editor mEditor) {
		mEditor.putString(Key.BRAND_ID,ctx.getResources().getString(R.string.BRAND_ID));
		mEditor.putBoolean("SETTING_PUSH",Boolean.parseBoolean(ctx.getResources().getString(R.string.SETTING_PUSH)));
		mEditor.putBoolean(Key.KEY_USER_TEMP_LOGIN,Boolean.parseBoolean(ctx.getResources().getString(R.string.USER_TEMP_LOGIN)));

		mEditor.putBoolean("USER_REMPASS",Boolean.parseBoolean(ctx.getResources().getString(R.string.USER_REMPASS)));
        mEditor.putBoolean("SHARE_LOCATION",Boolean.parseBoolean(ctx.getResources().getString(R.string.SHARE_LOCATION)));
		mEditor.putBoolean("BACK_DOOR",Boolean.parseBoolean(ctx.getResources().getString(R.string.BACK_DOOR)));
		mEditor.putBoolean("WEB_LOGIN",Boolean.parseBoolean(ctx.getResources().getString(R.string.WEB_LOGIN)));
		mEditor.putBoolean("BLUE_TOOTH",Boolean.parseBoolean(ctx.getResources().getString(R.string.BLUE_TOOTH)));
		mEditor.putBoolean("KEY_BLUE_LIST_SHOW",Boolean.parseBoolean(ctx.getResources().getString(R.string.KEY_BLUE_LIST_SHOW)));

		mEditor.putBoolean("CUSTOMER_BLUE",Boolean.parseBoolean(ctx.getResources().getString(R.string.CUSTOMER_BLUE)));

		mEditor.putBoolean("CONTINUOUS_LABEL_MODE",Boolean.parseBoolean(ctx.getResources().getString(R.string.CONTINUOUS_LABEL_MODE)));

		mEditor.putBoolean("INVALIDCUSTOM_DIALOG",Boolean.parseBoolean(ctx.getResources().getString(R.string.INVALIDCUSTOM_DIALOG)));

		mEditor.putBoolean("SETTING_BURST",Boolean.parseBoolean(ctx.getResources().getString(R.string.SETTING_BURST)));

		//标准版低版本引导
		mEditor.putBoolean("drawroom_show_tooltip1",Boolean.parseBoolean(ctx.getResources().getString(R.string.key_drawroom_show_tooltip1)));
		mEditor.putBoolean("drawroom_show_tooltip2",Boolean.parseBoolean(ctx.getResources().getString(R.string.key_drawroom_show_tooltip1)));
		mEditor.putBoolean("drawroom_show_tooltip3",Boolean.parseBoolean(ctx.getResources().getString(R.string.key_drawroom_show_tooltip1)));
		mEditor.putBoolean("drawroom_show_tooltip4",Boolean.parseBoolean(ctx.getResources().getString(R.string.key_drawroom_show_tooltip1)));;


		mEditor.putBoolean("SETTING_USERCAM",Boolean.parseBoolean(ctx.getResources().getString(R.string.SETTING_USERCAM)));
		mEditor.putBoolean("SETTING_HIGHQUALITY",Boolean.parseBoolean(ctx.getResources().getString(R.string.SETTING_HIGHQUALITY)));//高画质
		mEditor.putBoolean("SETTING_PICMODE",Boolean.parseBoolean(ctx.getResources().getString(R.string.SETTING_PICMODE)));
		mEditor.putBoolean("SETTING_KEYBOARD",Boolean.parseBoolean(ctx.getResources().getString(R.string.SETTING_KEYBOARD)));
		mEditor.putBoolean("SHOW_HELPDLG_INDIM",Boolean.parseBoolean(ctx.getResources().getString(R.string.SHOW_HELPDLG_INDIM)));//显示标注助手
		mEditor.putBoolean("AUTOCONTACTS",Boolean.parseBoolean(ctx.getResources().getString(R.string.AUTOCONTACTS)));
		mEditor.putBoolean("UIUPLOAD_TEMP",Boolean.parseBoolean(ctx.getResources().getString(R.string.UIUPLOAD_TEMP))); //临时/正式可以UI上传， 不需要扫描
		mEditor.putBoolean("WIFI_UPLOAD",Boolean.parseBoolean(ctx.getResources().getString(R.string.WIFI_UPLOAD)));

		mEditor.putInt("CLIENT_STAGE",Integer.parseInt(ctx.getResources().getString(R.string.CLIENT_STAGE)));


		mEditor.putInt("TEMPCLIENT_MAXCNT",Integer.parseInt(ctx.getResources().getString(R.string.TEMPCLIENT_MAXCNT)));
		mEditor.putInt("TEMPCLIENT_MERGEMODE",Integer.parseInt(ctx.getResources().getString(R.string.TEMPCLIENT_MERGEMODE)));
		mEditor.putBoolean("TEMPCLIENT_FROMSERVER",Boolean.parseBoolean(ctx.getResources().getString(R.string.TEMPCLIENT_FROMSERVER)));
		mEditor.putBoolean("USEMAP", Boolean.parseBoolean(ctx.getResources().getString(R.string.USEMAP)));
		mEditor.putBoolean("MULTISMS",Boolean.parseBoolean(ctx.getResources().getString(R.string.MULTISMS)));
		mEditor.putBoolean("CLIENT_DETAIL",Boolean.parseBoolean(ctx.getResources().getString(R.string.CLIENT_DETAIL)));

		mEditor.putBoolean("CLIENT_SEND",Boolean.parseBoolean(ctx.getResources().getString(R.string.CLIENT_SEND)));

		mEditor.putBoolean("MD5FILE",Boolean.parseBoolean(ctx.getResources().getString(R.string.MD5FILE)));

		mEditor.putBoolean("CLIENT_LABEL",Boolean.parseBoolean(ctx.getResources().getString(R.string.CLIENT_LABEL)));
		mEditor.putBoolean("CLIENT_REFRENCE",Boolean.parseBoolean(ctx.getResources().getString(R.string.CLIENT_REFRENCE)));
		mEditor.putBoolean("CLIENT_BOOKIN",Boolean.parseBoolean(ctx.getResources().getString(R.string.CLIENT_BOOKIN)));
		mEditor.putBoolean("MEASURE_CLARIFICATION",Boolean.parseBoolean(ctx.getResources().getString(R.string.MEASURE_CLARIFICATION)));
		mEditor.putBoolean("SINGLE_SCAN",Boolean.parseBoolean(ctx.getResources().getString(R.string.SINGLE_SCAN)));
		mEditor.putBoolean("BLE_MEMBERCENTER",Boolean.parseBoolean(ctx.getResources().getString(R.string.AVALIBLE_MEMBERCENTER)));
		mEditor.putInt("NEWROOM_OPTION",Integer.parseInt(ctx.getResources().getString(R.string.NEWROOM_OPTION)));
		mEditor.putBoolean("DRAWINGBTN_ONLIST", Boolean.parseBoolean(ctx.getResources().getString(R.string.DRAWINGBTN_ONLIST)));
		mEditor.putBoolean("DRAWROOM_ENABLE", Boolean.parseBoolean(ctx.getResources().getString(R.string.DRAWROOM_ENABLE)));
		mEditor.putInt("AVALIBLE_WORKMODE", Integer.parseInt(ctx.getResources().getString(R.string.AVALIBLE_WORKMODE)));

		mEditor.putBoolean("USEFURN",Boolean.parseBoolean(ctx.getResources().getString(R.string.USEFURN)));
		mEditor.putBoolean("USEMATCH",Boolean.parseBoolean(ctx.getResources().getString(R.string.USEMATCH)));
		mEditor.putBoolean("USECLOUDPLAN",Boolean.parseBoolean(ctx.getResources().getString(R.string.USECLOUDPLAN)));
		mEditor.putBoolean("USEARRANGE",Boolean.parseBoolean(ctx.getResources().getString(R.string.USEARRANGE)));
		mEditor.putBoolean("PICONWALL",Boolean.parseBoolean(ctx.getResources().getString(R.string.PICONWALL)));
		mEditor.putBoolean("SPARRANGE",Boolean.parseBoolean(ctx.getResources().getString(R.string.SPARRANGE)));
		mEditor.putInt("AVALIBLE_CONTINUEDRAW",Integer.parseInt(ctx.getResources().getString(R.string.AVALIBLE_CONTINUEDRAW)));
		mEditor.putString("WEIXIN_APP_KEY",ctx.getResources().getString(R.string.WEIXIN_APP_KEY));
		mEditor.putString("BAIDU_APP_KEY", ctx.getResources().getString(R.string.BAIDU_APP_KEY));
		mEditor.putString("QQ_APP_KEY", ctx.getResources().getString(R.string.QQ_APP_KEY));
		mEditor.putString("BAIDUTTS_APPID", ctx.getResources().getString(R.string.KEY_BAIDUTTS_APPID));
		mEditor.putString(Key.KEY_URL_WDZP, ctx.getResources().getString(R.string.key_url_wdzp));

		mEditor.putString(Key.KEY_URL_UPLOAD_IMAGE, ctx.getResources().getString(R.string.key_url_upload_image));
		mEditor.putString(Key.KEY_URL_UPLOAD_IMAGE2, ctx.getResources().getString(R.string.key_url_upload_image2));
        mEditor.putString(Key.KEY_URL_UPLOAD_XTD, ctx.getResources().getString(R.string.key_url_upload_xtd));
        mEditor.putString(Key.KEY_URL_UPLOAD_HEAD, ctx.getResources().getString(R.string.key_url_upload_head));
        mEditor.putString(Key.KEY_URL_REQUEST_HEAD, ctx.getResources().getString(R.string.key_url_requst_head));
		mEditor.putString(Key.KEY_URL_APPLY_PRIVATE, ctx.getResources().getString(R.string.key_url_apply_private));
		mEditor.putString(Key.KEY_URL_APPLY_PRIVATE_PAR, ctx.getResources().getString(R.string.key_url_apply_private_par));
		mEditor.putString(Key.KEY_URL_DELETERESRC, ctx.getResources().getString(R.string.key_url_deleteresrc));
		mEditor.putString(Key.KEY_URL_DELETERESRC_PAR, ctx.getResources().getString(R.string.key_url_deleteresrc_par));
		mEditor.putString(Key.KEY_URL_DELETERESRCBAT, ctx.getResources().getString(R.string.key_url_deleteresrcbat));
		mEditor.putString(Key.KEY_URL_DELETERESRCBAT_PAR, ctx.getResources().getString(R.string.key_url_deleteresrcbat_par));
		mEditor.putString(Key.KEY_URL_REQDELETEROOM, ctx.getResources().getString(R.string.key_url_reqdeleteroom));
		mEditor.putString(Key.KEY_URL_REQDELETEROOM_PAR, ctx.getResources().getString(R.string.key_url_reqdeleteroom_par));
		mEditor.putString("key_url_delete_customer", ctx.getResources().getString(R.string.key_url_delete_customer));
		mEditor.putString("key_url_customer_info", ctx.getResources().getString(R.string.key_url_customer_info));
		mEditor.putString("key_url_match", ctx.getResources().getString(R.string.key_url_match));
		mEditor.putString("key_url_cloudplan", ctx.getResources().getString(R.string.key_url_cloudplan));
		mEditor.putString("key_url_arrange", ctx.getResources().getString(R.string.key_url_arrange));

		mEditor.putString(Key.KEY_URL_ASYNC,ctx.getResources().getString(R.string.key_url_async));
		mEditor.putString(Key.KEY_URL_UPLOAD_CRASHES,ctx.getResources().getString(R.string.key_url_upload_crashs));
		mEditor.putString(Key.KEY_URL_ORDER,ctx.getResources().getString(R.string.key_url_order));
		mEditor.putString(Key.KEY_URL_CUSTOMER,ctx.getResources().getString(R.string.key_url_customer));
		mEditor.putString(Key.KEY_URL_RECOMMEND_GALLERY,ctx.getResources().getString(R.string.key_url_recommend_gallery));
		mEditor.putString(Key.KEY_URL_RECOMMEND_GALLERY_PAR,ctx.getResources().getString(R.string.key_url_recommend_gallery_par));
		mEditor.putString(Key.KEY_URL_RECOMMEND_DETAIL,ctx.getResources().getString(R.string.key_url_recommend_detail));
		mEditor.putString(Key.KEY_URL_ORDER_COMMENT,ctx.getResources().getString(R.string.key_url_order_comment));
		mEditor.putString(Key.KEY_URL_HELP,ctx.getResources().getString(R.string.key_url_help));
		mEditor.putString(Key.KEY_URL_FEEDBACK,ctx.getResources().getString(R.string.key_url_feedback));
		mEditor.putString(Key.KEY_URL_JIFEN,ctx.getResources().getString(R.string.key_url_jifen));
		mEditor.putString(Key.KEY_URL_BACKEN_REFRESH,ctx.getResources().getString(R.string.key_url_backen_refresh));

		mEditor.putString(Key.KEY_URL_XIAOGUO,ctx.getResources().getString(R.string.key_url_xiaoguo));

		mEditor.putString(Key.KEY_URL_ADDTEMP_YF,ctx.getResources().getString(R.string.key_url_addtemp_yf));

		mEditor.putString(Key.KEY_URL_SHARE1,ctx.getResources().getString(R.string.key_url_share1));
		mEditor.putString(Key.KEY_URL_UPLOAD_CUSTOMER,ctx.getResources().getString(R.string.key_url_upload_customer));
		mEditor.putString(Key.KEY_URL_UPLOAD_ROOM_LABEL,ctx.getResources().getString(R.string.key_url_upload_room_label));

		mEditor.putString(Key.KEY_URL_PUSH_ME_CUSTOMER, ctx.getResources().getString(R.string.key_url_push_me_customer));
		mEditor.putString(Key.KEY_URL_HOME_TRIBE_ACTIVITY, ctx.getResources().getString(R.string.key_url_home_tribe_activity));
		mEditor.putString(Key.KEY_URL_QRCODE, ctx.getResources().getString(R.string.key_url_qrcode));

		mEditor.putString(Key.KEY_URL_SJSXY, ctx.getResources().getString(R.string.key_url_sjsxy));
		mEditor.putString(Key.KEY_URL_GOOD, ctx.getResources().getString(R.string.key_url_good));
		mEditor.putString(Key.KEY_URL_LCCK, ctx.getResources().getString(R.string.key_url_lcck));
		mEditor.putString(Key.KEY_URL_ATTACHE, ctx.getResources().getString(R.string.key_url_attache));
		mEditor.putString(Key.KEY_URL_LCDJ, ctx.getResources().getString(R.string.key_url_lcdj));

		mEditor.putString("url_yf_login", ctx.getResources().getString(R.string.url_yf_login));

		// Storing the resource version here makes the next checkUpdateConfig call see a match and
		// skip reloading.
		mEditor.putString(Key.KEY_CONFIG_VERSION, ctx.getResources().getString(R.string.CONFIG_VERSION));


		String brand = ctx.getResources().getString(R.string.BRAND_ID);
		mEditor.putString("room_type_0",ctx.getResources().getString(R.string.room_type_0));
		mEditor.putString("room_type_1",ctx.getResources().getString(R.string.room_type_1));
		mEditor.putString("room_type_2",ctx.getResources().getString(R.string.room_type_2));
		mEditor.putString("room_type_3",ctx.getResources().getString(R.string.room_type_3));
		mEditor.putString("room_type_4",ctx.getResources().getString(R.string.room_type_4));
		mEditor.putString("room_type_5",ctx.getResources().getString(R.string.room_type_5));
		mEditor.putString("room_type_6",ctx.getResources().getString(R.string.room_type_6));
		mEditor.putString("room_type_7",ctx.getResources().getString(R.string.room_type_7));
		mEditor.putString("room_id_0",ctx.getResources().getString(R.string.room_id_0));
		mEditor.putString("room_id_1",ctx.getResources().getString(R.string.room_id_1));
		mEditor.putString("room_id_2",ctx.getResources().getString(R.string.room_id_2));
		mEditor.putString("room_id_3",ctx.getResources().getString(R.string.room_id_3));
		mEditor.putString("room_id_4",ctx.getResources().getString(R.string.room_id_4));
		mEditor.putString("room_id_5",ctx.getResources().getString(R.string.room_id_5));
		mEditor.putString("room_id_6",ctx.getResources().getString(R.string.room_id_6));
		mEditor.putString("room_id_7",ctx.getResources().getString(R.string.room_id_7));
		// Room type and id slot 8 is written only for the "yf" brand; slots 0 to 7 and 9 are
		// written for every brand.
		if (brand.equals("yf")){
			mEditor.putString("room_type_8",ctx.getResources().getString(R.string.room_type_8));
			mEditor.putString("room_id_8",ctx.getResources().getString(R.string.room_id_8));
		}
		mEditor.putString("room_type_9",ctx.getResources().getString(R.string.room_type_9));
		mEditor.putString("room_id_9",ctx.getResources().getString(R.string.room_id_9));
		// commit writes synchronously, so the values are on disk when this method returns.
		mEditor.commit();

	}


	/**
	 * Returns true on API level 18 or higher.
	 */
	public static boolean getSDKVersionToPass() {
		if (Build.VERSION.SDK_INT>=18){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * File name of the current user's full customer list, read from the user's customer path.
	 */
	private static String fileName="allcustomer.json";

	/**
	 * Reads the shared temporary customers from FILENAME under the temp root. A missing or empty
	 * file, or any parse failure, yields the empty list created up front.
	 */
	public static List<Customer> getTempCustomers()
	{
		List<Customer> cs = new ArrayList<Customer>();
		try {
			String tempStr =FileUtil.getFromLocal(FileUtil.getTempRootPath(),FILENAME);
			if(tempStr!=null && !"".equals(tempStr))
				cs = JSONArray.parseArray(tempStr, Customer.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cs;
	}


	/**
	 * Reads the current user's customers. It first parses the content as a plain JSON array; if
	 * that throws, it retries using a wrapped object format. On any failure the empty list is
	 * returned.
	 */
	public static List<Customer> getLocalCustomers() {
		List<Customer> cs = new ArrayList<Customer>();
		String tempStr =null;
		try {
			tempStr =FileUtil.getFromLocal(FileUtil.getCuurentUserCustomerPath(),fileName);

			if(tempStr!=null && !"".equals(tempStr))
				cs = JSONArray.parseArray(tempStr, Customer.class);

		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("客户列表兼容模式");
			// The fallback expects {"customs":{"count":n,"custom":...}}. When count is above 1,
			// "custom" must be an array; when count is 1, it is a single object. A count of 0 or
			// below gives an empty list.
			if(!TextUtils.isEmpty(tempStr)){
				try {
					org.json.JSONObject root = new org.json.JSONObject(tempStr);

					if(root.has("customs")){
						List<Customer> bs = new ArrayList<Customer>();
						org.json.JSONObject customs = root.getJSONObject("customs");
						if(customs.getInt("count")>1){
							org.json.JSONArray array = customs.getJSONArray("custom");
							bs = JSONArray.parseArray(array.toString(), Customer.class);

						} else if(customs.getInt("count")==1){
							org.json.JSONObject one = customs.getJSONObject("custom");
							Customer base = JSONObject.parseObject(one.toString(), Customer.class);
							bs = new ArrayList<Customer>();
							bs.add(base);
						}
						cs = bs;
					}
				} catch (Exception handleException) {

				}
			}
		}

		return cs;
	}

	/**
	 * 获取处于量房状态的客户
	 *
	 * @return
	 */
	public static List<Customer> getScaleCustomers() {



		// Keeps customers whose status equals the resource text Global_0. globalContext must
		// already be set, or the comparison throws once the list is non-empty.
		List<Customer> all = getLocalCustomers();
		List<Customer> scal = new ArrayList<Customer>();
		if (all != null && all.size() > 0) {
			for (Customer base : all) {
				if (globalContext.getString(R.string.Global_0).equals(base.getCstatus())) {
					scal.add(base);
				}
			}
			return scal;
		}

		return scal;
	}

	/**
	 * Keeps customers whose status matches any of the four resource texts Global_1 to Global_4; it
	 * has the same globalContext precondition as getScaleCustomers.
	 */
	public static  List<Customer> getDesignCustomers() {
		List<Customer> all = getLocalCustomers();
		List<Customer> design = new ArrayList<Customer>();
		if (all != null && all.size() > 0) {
			for (Customer base : all) {
				if (globalContext.getString(R.string.Global_1).equals(base.getCstatus())
						|| globalContext.getString(R.string.Global_2).equals(base.getCstatus())
						|| globalContext.getString(R.string.Global_3).equals(base.getCstatus())
						|| globalContext.getString(R.string.Global_4).equals(base.getCstatus())) {
					design.add(base);
				}
			}
			return design;
		}

		return design;
	}



	/**
	 * Application context used to look up resource strings in the filters and in autokenInvalible;
	 * it must be assigned before those are called.
	 */
	public static Context globalContext = null;

	/**
	 * Shows the Global_5 message and starts the login activity on top of the caller; the calling
	 * activity is not finished here.
	 */
	public static void autokenInvalible(Activity activity) {
		Toast.makeText(activity, globalContext.getString(R.string.Global_5), Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(activity, loginActivity);
		activity.startActivity(intent);
	}

	public static void uploadXTDFile(final String path)
	{


	}

   // 检查所有的customer 目录下的
	public static void uploadRoomTag(final String cid, boolean bIsTemp)
	{
		// Loads the customer's room list through RoomController, using the temp or the per-user
		// layout chosen by bIsTemp.
		RoomController controller  = new RoomController(cid,bIsTemp);
		List<RoomController.Rooms.NRoom> nrooms = controller.getRooms().nRooms;
		if (nrooms!=null && nrooms.size()>0)
		{
			for (RoomController.Rooms.NRoom nr : nrooms) {

				StringBuffer sb;
				if (bIsTemp)
					sb= new StringBuffer(FileUtil.getTempRootPath());
				else
					sb = new StringBuffer(FileUtil.getCuurentUserRoomPath());

				// Builds root/cid/roomId/roomId + "tag.xml". For example, cid "c1" and room "r2"
				// give <root>/c1/r2/r2tag.xml.
				String labelPath = sb.append("/").append(cid).append("/").append(nr.room_id).append("/").append(nr.room_id).append("tag.xml").toString();

				File tagFile = new File(labelPath);

				if (!tagFile.exists()) continue;

				String label = FileUtil.getFromLocal(labelPath);



				if(TextUtils.isEmpty(label)) continue;


				// Each room gets its own client and request, so uploads run independently and
				// nothing here waits for them or acts on the result.
				AsyncHttpClient client = new AsyncHttpClient();
				HttpEntity entity = null;
				try {
					entity = new StringEntity(label,"UTF-8");
				} catch (UnsupportedCharsetException e) {
				}
				// The target URL is whatever is stored under KEY_URL_UPLOAD_ROOM_LABEL, which
				// initConfig fills from resources; "" is used when it is absent.
				client.post("RoomController", YFConfig.instance().get(Key.KEY_URL_UPLOAD_ROOM_LABEL, ""), entity, "text/xml;charset=utf-8", new StringMessageHandler(){
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
					}

				});
			}

		}

	}

	/**
	 * Runs the migration only while the "mirgrateTemp" flag is 0. The flag becomes 1 only on
	 * success, so a failed run is retried on the next call.
	 */
	public static void migTemp()
	{
		   int m =  YFConfig.instance().getInt("mirgrateTemp",0);

		   if (m==0)
		   {
			   if (migrateTemp())
				   YFConfig.instance().putInt("mirgrateTemp",1);
		   }

	}


	/**
	 * Moves temporary customers from every user folder under the SD root into the shared temp
	 * root. It first gathers the customers and room folders, then writes the merged list. After
	 * that it moves each room folder and rewrites file paths in its room list. Per-user temp.json
	 * files are deleted only once every move has succeeded.
	 */
	private static boolean migrateTemp() {

		//取得跟目录
		String sRoot = HomeImageConfig.getSDRoot()+"/yfcloud/";
		//遍历此目录，找到有tempclient目录有文件的
		//解析文件夹，迁移目录，修改xml
		File root = new File(sRoot);
		String sTempRoot = FileUtil.getTempRootPath();

		File[] subs = root.listFiles();
        ArrayList<String> tempJsons = new ArrayList<String>();
		ArrayList<String> tempPaths = new ArrayList<String>();
		ArrayList<String> dstPaths = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();


		// Existing shared customers are loaded first, so their ids can stop duplicates from being
		// merged again.
		String old = FileUtil.getFromLocal(FileUtil.getTempRootPath(), "temp.json");

		List<Customer> csAll = null;

		if (old != null){
			 csAll = JSONArray.parseArray(old, Customer.class);

		}

		// A missing file, or a parse that returns null, starts the merge from an empty list.
		if (csAll==null)
		      csAll = new ArrayList<Customer>();

		Set<String> savedIds = new HashSet<String>();
		for (Customer sc : csAll) savedIds.add(sc.getCid());


		// Each direct child of the root is treated as one user's folder; a null listing, as when
		// the root is missing, skips the loop.
		for (int i =0 ;subs != null && i <subs.length; ++i){

			File subFile = subs[i];
			String sUserRoot = subFile.getAbsolutePath();

			String tempjson = sUserRoot + "/customer/temp.json";

			File f = new File(tempjson);

			boolean exists = f.exists();

			try {
				if (exists)
				{
					String tempStr = FileUtil.getFromLocal(tempjson);
					List<Customer> cs = JSONArray.parseArray(tempStr, Customer.class);

					// Only customers whose room folder exists are queued for moving. Every
					// customer in the file not already in the saved list is still merged into it.
					for (int j  = 0 ;j <cs.size(); ++j){
						Customer c= cs.get(j);
						String id = c.getCid();
						File f1 = new File(sUserRoot +"/room/" +id);

						if (f1.exists()){
							//f1就是tempclient xml 的目录
							tempPaths.add(sUserRoot +"/room/" +id); //移出的源
							dstPaths.add(sTempRoot+"/"+id);
							ids.add(id);
						}

					}
                    for (Customer mc : cs) {
                        if (!savedIds.contains(mc.getCid()))
                            csAll.add(mc);
                    }
                    // The file is queued for deletion only after its parse and merge succeed. A
                    // folder that throws is logged and skipped, and its temp.json stays in place.
                    tempJsons.add(tempjson);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        JSONObject jo = new JSONObject();
        jo.put("data",csAll);


		// The merged list is saved before any folder is moved. A later rename failure therefore
		// leaves the merged customers saved while some rooms stay in their old folders.
		FileUtil.save2Local(jo.get("data").toString(), FileUtil.getTempRootPath(), "temp.json", false);
	    for (int i =0; i< tempPaths.size(); ++i){

			File file = new File(tempPaths.get(i));
			File dir = new File(dstPaths.get(i));
 			// renameTo only moves within one filesystem and reports failure by returning false.
 			// Returning here skips the path rewrites and the deletions, and it leaves the migTemp
 			// flag at 0.
 			boolean success = file.renameTo(dir);
			if (!success){
               return false;
			}
			//更新xml
			String xmlStr = FileUtil.getFromLocal(dstPaths.get(i)+"/"+ids.get(i)+".roomlist.xml");
			RoomController.Rooms nr = RoomController.getRoomList(ids.get(i), xmlStr);

			if (nr == null || nr.nRooms == null || nr.nRooms.size() == 0) continue;

			for (int j = 0; j < nr.nRooms.size();++j){
				RoomController.Rooms.NRoom nroom = nr.nRooms.get(j);

				for (int k = 0;k < nroom.resource.size();++k){
					RoomController.Rooms.NRoom.NFile ff = nroom.resource.get(k);

					// Replaces the old folder prefix in each stored resource path with the new
					// one. For example, <user>/room/c1/x.jpg becomes <tempRoot>/c1/x.jpg.
					ff.setPath(ff.getPath().replace(tempPaths.get(i),dstPaths.get(i)));
				}
			}
			// Saves the rewritten list through a temp-mode RoomController, so it is written under
			// the temp layout.
			RoomController r = new RoomController(ids.get(i),true);
			r.saveRoomList(nr);
        }

 		// Removing the per-user files last means an interrupted run can reread them; customers
 		// already saved in the shared file are not added twice.
 		for (int i =0 ; i <tempJsons.size();++i){
			FileUtil.deleteFile(tempJsons.get(i));
		}
 		return true;
	}

}
