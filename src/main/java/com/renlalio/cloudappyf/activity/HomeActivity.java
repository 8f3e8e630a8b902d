/*
 * Runs the home screen: a grid of buttons that open other screens, three unread-count badges, and
 * an auto-scrolling gallery of recommended design images. The gallery is filled from a per-brand
 * file cache when HomeImageConfig reports cached images; otherwise it is filled from a server
 * request. Either way, image files go into mris and cloud IDs go into targetUrlId in the same
 * order, so a click index maps to an ID. A second server request, gated by BACK_DOOR, returns
 * operations that can post a notification or open an update page. Posted notifications raise
 * counters in YFConfig and broadcast on TAG, and the registered receiver redraws the matching
 * badge.
 */
package com.renlalio.cloudappyf.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.mobstat.StatService;
import com.renlalio.cloudappyf.MainApp;
import com.renlalio.cloudappyf.R;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.MessageDetailActivity;
import com.renlalio.cloudlib.activity.OrderActivity;
import com.renlalio.cloudlib.activity.SendToAllCustomerActivity;
import com.renlalio.cloudlib.activity.SettingActivity;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.activity.ViewFocusActivity;
import com.renlalio.cloudlib.activity.WebAppActivity;
import com.renlalio.cloudlib.bean.Recommend;
import com.renlalio.cloudlib.db.MessageDB;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.HomeImageConfig;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.utils.bluetooth.BlueToothFactory;
import com.renlalio.cloudlib.view.BadgeView;
import com.renlalio.cloudlib.view.DynamicGallery;
import com.renlalio.common.AutoupdateChecker;
import com.renlalio.common.YFConfig;
import com.renlalio.common.YfUtil;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener {

	/**
	 * Custom gallery that shows mris; click positions are looked up in targetUrlId, and long-click
	 * positions are reduced modulo its image count.
	 */
	DynamicGallery gallery;
	public static final String TAG = HomeActivity.class.getSimpleName();

	// 消息提醒
	private LinearLayout ll_qfdx, ll_lcb, ll_wdzp, ll_jfzx, ll_yjfk, ll_sz, ll_blue;
	private ImageView btn_setting;
	/**
	 * Badge views attached to the qfdx, lcb and wdzp button containers, showing the ddgl, khgl and
	 * xxtz counters from YFConfig.
	 */
	BView bv_lcb, bv_qfdx, bv_wdzp;
	// 大图
	private List<String> mris;
	/**
	 * Cloud IDs parallel to the gallery images, so entry i is opened when image i is tapped; each
	 * refresh clears it before refilling.
	 */
	private List<String> targetUrlId = new ArrayList<String>();

	LinearLayout ovalLayout;
	private AutoupdateChecker autoupdateChecker_ = null;
	/**
	 * Listens on the TAG action and updates a single badge from the count already saved in
	 * YFConfig, keyed by the mType extra.
	 */
	BroadcastReceiver badgeRemindReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context _context, Intent _intent) {
			YFConfig config = YFConfig.instance();
			String mType = _intent.getStringExtra("mType");

			// mType "1" refreshes the ddgl badge, "2" or "4" the khgl badge, and "0" the xxtz
			// badge. The counts are read back from YFConfig, so handleNotificationMessage must store
			// them before it broadcasts.
			if (mType.compareTo("1") == 0) {
				bv_qfdx.setText(String.valueOf(config.getInt("remind_ddgl", 0)));
				bv_qfdx.show(true);
			} else if (mType.compareTo("2") == 0 || mType.compareTo("4") == 0) {
				bv_lcb.setText(String.valueOf(config.getInt("remind_khgl", 0)));
				bv_lcb.show(true);
			} else if (mType.compareTo("0") == 0) {
				bv_wdzp.setText(String.valueOf(config.getInt("remind_xxtz", 0)));
				bv_wdzp.show(true);
			}
		}
	};

	@Override
	@SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initViews();
		initListener();
		// The recommendation gallery is not requested at all when Global.isTemCLient is set.
		if (!Global.isTemCLient) {
			requestImage();
		}
		// The action string is TAG, the same action handleNotificationMessage broadcasts on. The
		// receiver is unregistered in onDestroy, so it only lives as long as this activity.
		registerReceiver(badgeRemindReceiver, new IntentFilter(TAG));
		autoupdateChecker_ = new AutoupdateChecker(this);
		// Update checks are skipped in debug builds; beta builds check the beta URL, and all other
		// builds check the release URL.
		if (!MainApp.isDebug) {
			if (Util.isBetaVer(this)) {
				autoupdateChecker_.start(getString(R.string.url_app_beta), false);
			} else {
				autoupdateChecker_.start(getString(R.string.url_app), false);
			}
		}

		// Frontia is initialised with the key stored under BAIDU_APP_KEY, which defaults to an
		// empty string when absent.
		String key = YFConfig.instance().getString("BAIDU_APP_KEY", "");
		boolean init = Frontia.init(this.getApplicationContext(), key);
		if (init) {
			System.out.println("Frontia初始化成功");
		}
		
		// BACK_DOOR defaults to true, so the backend operation request runs unless that setting
		// has been stored as false.
		boolean isRecieved = YFConfig.instance().getBoolean("BACK_DOOR", true);
		if(isRecieved){
			getBackenData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		YFConfig config = YFConfig.instance();
		// After a login screen returns, the gallery is reloaded, whatever its result code was.
		if (requestCode == YfUtil.shortForResID(R.string.login)) {
			requestImage();
		} else if (requestCode == 1) {
			if (resultCode == RESULT_CANCELED) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("如果不想总是提示,可以到设置->更多设置里把使用蓝牙测距仪选项关掉").setCancelable(false).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			} else if (resultCode == RESULT_OK) {
				// 用户打开蓝牙
				Toast.makeText(this, "本机蓝牙已经打开", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 2000) {
			// The token is emptied before LoginActivity starts, so the new login screen begins
			// without the old session.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, LoginActivity.class);
				config.put("userToken", "");
				startActivity(intent);
			}
		}

	}

	private boolean isSDKVersion;
	private boolean isBlueVer;
	private boolean isCejuVersion;
	private boolean isShow;
	private boolean isListMode;

	/**
	 * Reads the Bluetooth flags; CUSTOMER_BLUE falls back to the BLUE_TOOTH value, and LIST_MODE
	 * falls back to the KEY_BLUE_LIST_SHOW value.
	 */
	private void initConfig() {
		isSDKVersion = Global.getSDKVersionToPass();
		isBlueVer = YFConfig.instance().getBoolean("BLUE_TOOTH", false);
		isCejuVersion = YFConfig.instance().getBoolean("CUSTOMER_BLUE", isBlueVer);
		isShow = YFConfig.instance().getBoolean("KEY_BLUE_LIST_SHOW", false);
		isListMode = YFConfig.instance().getBoolean("LIST_MODE", isShow);
	}

	/**
	 * Run on every resume, so changes made in settings show up when the user comes back. The
	 * Bluetooth button is clickable and visible only when all five flags are true. INVISIBLE keeps
	 * its grid space, so the other buttons do not shift.
	 */
	private void blueItemConfig() {
		initConfig();
		ll_blue = (LinearLayout) findViewById(R.id.home_btn_blue);

		if (isBlueVer && isShow && isCejuVersion && isSDKVersion && isListMode) {
			ll_blue.setOnClickListener(this);
			ll_blue.setVisibility(View.VISIBLE);
		} else {
			ll_blue.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	@SuppressLint("NewApi") protected void onResume() {
		super.onResume();
		showUnreadPush();
		StatService.onResume(this);
		// Asks the main layout to redraw from any thread after the badges and visibility have
		// changed.
		mainLayout.postInvalidate();

		blueItemConfig();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Pauses the BLE scan while the screen is not in front.
		BlueToothFactory.pauseScanLeDevice();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		showUnreadPush();
	}

	/**
	 * Syncs all three badges with the stored counters: a count above zero shows its number, while
	 * zero or a missing key hides the badge.
	 */
	private void showUnreadPush() {
		YFConfig config = YFConfig.instance();
		int ddgl = config.getInt("remind_ddgl", 0);
		int khgl = config.getInt("remind_khgl", 0);
		int xxtz = config.getInt("remind_xxtz", 0);

		if (ddgl > 0) {
			bv_qfdx.setText(String.valueOf(ddgl));
			bv_qfdx.show(true);
		} else {
			bv_qfdx.hide();
		}

		if (khgl > 0) {
			bv_lcb.setText(String.valueOf(khgl));
			bv_lcb.show(true);
		} else {
			bv_lcb.hide();
		}

		if (xxtz > 0) {
			bv_wdzp.setText(String.valueOf(xxtz));
			bv_wdzp.show(true);
		} else {
			bv_wdzp.hide();
		}
	}
	
	LinearLayout mainLayout;
	private void initViews() {
		mainLayout = (LinearLayout) findViewById(R.id.grid_main_layout);
		
		RelativeLayout relativelayout_gallery = (RelativeLayout) findViewById(R.id.relativelayout_gallery);
		// The gallery container is sized to the stored screen width and three quarters of that as
		// height; with the default width of 800 this gives 800 x 600.
		int w = YFConfig.instance().getInt("screen_width", 800);
		int h = (int) (w*0.75);
		System.out.println("设置的Gallery宽高为:w = " + w +", h = " + h);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		relativelayout_gallery.setLayoutParams(params);
		
		
		gallery = (DynamicGallery) findViewById(R.id.dgallery);
		ovalLayout = (LinearLayout) this.findViewById(R.id.ovalLayout);
		ll_qfdx = (LinearLayout) findViewById(R.id.home_btn_qfdx);
		ll_lcb = (LinearLayout) findViewById(R.id.home_btn_lcb);
		ll_wdzp = (LinearLayout) findViewById(R.id.home_btn_wdzp);
		LinearLayout ll_qfdx_target = (LinearLayout) findViewById(R.id.ll_badge_qfdx);
		LinearLayout ll_lcb_target = (LinearLayout) findViewById(R.id.ll_badge_lcb);
		LinearLayout ll_wdzp_target = (LinearLayout) findViewById(R.id.ll_badge_wdzp);

		// Each badge is attached to its own target container rather than to the clickable button.
		bv_qfdx = new BView(this, ll_qfdx_target);
		bv_lcb = new BView(this, ll_lcb_target);
		bv_wdzp = new BView(this, ll_wdzp_target);

		ll_jfzx = (LinearLayout) findViewById(R.id.home_btn_jfzx);
		ll_yjfk = (LinearLayout) findViewById(R.id.home_btn_yjfk);
		ll_sz = (LinearLayout) findViewById(R.id.home_btn_sz);
	}

	private void initListener() {
		ll_qfdx.setOnClickListener(this);
		ll_lcb.setOnClickListener(this);
		ll_wdzp.setOnClickListener(this);
		ll_jfzx.setOnClickListener(this);
		ll_yjfk.setOnClickListener(this);
		ll_sz.setOnClickListener(this);
		gallery.setYFOnItemClickListener(new DynamicGallery.YFGalleryOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {
				// Only indexes inside targetUrlId are opened, and the ID "1000" is treated as not
				// openable. An index past the end shows an index-error toast instead of throwing.
				if (curIndex <= targetUrlId.size() - 1) {
					String url = targetUrlId.get(curIndex);
					if(!"1000".equals(url)){
						Intent intent = new Intent(HomeActivity.this, ViewFocusActivity.class);
						intent.putExtra("CloudId" , url);
						HomeActivity.this.startActivity(intent);
					}
				} else {
					Toast.makeText(HomeActivity.this, "索引出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The long-click position is folded back into the real image range, e.g. position
				// 7 with 3 images gives index 1. Returning true consumes the event so no click
				// follows.
				final int index = position % gallery.getImageSize();
				showConfirmDialog(index);
				return true;
			}
		});
	}
	
	/**
	 * Asks whether to favourite the image at index and, on confirmation, copies the file named
	 * current date + "_" + index + ".png" from the user's recommend folder into the favourites
	 * folder. Nothing is copied or shown when that file does not exist.
	 */
	private void showConfirmDialog(final int index){
		AlertDialog.Builder dg = new AlertDialog.Builder(this);
		dg.setTitle("提示");
		dg.setMessage("是否收藏这张设计图?");
		dg.setCancelable(false);
		dg.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		// This button, labelled OK, is the one that performs the copy; the button labelled cancel
		// does nothing but close the dialog.
		dg.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String imageName = Util.getCurrentDate() + "_" + index + ".png";
				String imagedir = FileUtil.getCuurentUserRemmendPath();
				File imageFile = new File(imagedir, imageName);
				File destFile = new File(FileUtil.getFavorImagePath(), imageName);
				if(imageFile.exists()){
					FileUtil.copyfile(imageFile, destFile, true);
					Toast.makeText(HomeActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		dg.show();
	}

	private void requestImage() {
		if(targetUrlId!=null && targetUrlId.size()>0){
			targetUrlId.clear();
		}
		
		if (HomeImageConfig.isCachedImage()) {
			System.out.println("本地读取");
			YFConfig config = YFConfig.instance();
			String brd = config.getString("userBrand", "");
			// The cache file name is the brand prefix followed by "image_link.cache", as the writers below save it.
			String links = FileUtil.getFromLocal(getLocalFilePath(), brd + "image_link.cache");
			if (links != null) {
				// The cached links are cloud IDs separated by spaces; trim drops the trailing
				// space that intiGallery writes after the last ID.
				StringTokenizer tokenizer = new StringTokenizer(links.trim(), " ");
				while (tokenizer.hasMoreElements()) {
					String link = (String) tokenizer.nextElement();
					targetUrlId.add(link);
				}
			} 

			mris = FileUtil.getRecommendList();
			if(mris!=null && mris.size() >0){
				// Reduces each stored path to its file name, e.g. "a/b/c.png" becomes "c.png".
				for(int i=0;i<mris.size();i++){
					String s = mris.get(i);
					mris.set(i, s.substring(s.lastIndexOf("/") + 1, s.length()));
				}
			}
			
			// The image count passed in is the number of cached IDs, not the size of mris.
			this.gallery.start(this, mris, null, targetUrlId.size(), 3000, ovalLayout, R.drawable.dot_red, R.drawable.dot_white);
		} else {
			System.out.println("网络读取");
			//本地读取为空则从服务器取
			AsyncHttpClient client = new AsyncHttpClient();
			YFConfig config = YFConfig.instance();
			String brand = config.get("userBrand", "");
			// When no brand is stored, the app's built-in BRAND_ID resource is used.
			if (DrawUtil.stringIsEmpty(brand)) {
				brand = getResources().getString(R.string.BRAND_ID);
			}
			String username = config.get("userName", "");
			try {
				// The user name is URL-encoded as UTF-8; if encoding throws, the raw name is sent.
				username = URLEncoder.encode(username, "UTF-8");
			} catch (Exception e) {
			}
			String version = Util.getVersionName(this);
			String recommendUrl = YFConfig.instance().getString(Key.KEY_URL_RECOMMEND_GALLERY_PAR, "");
			
			// The stored parameter template is filled in order with user name, brand and app
			// version, then appended after "?" to the base gallery URL.
			String reqParam = String.format(recommendUrl, username, brand, version);
			String sUrl = config.getString(Key.KEY_URL_RECOMMEND_GALLERY, "");
			sUrl += "?";
			sUrl += reqParam;
			client.get(sUrl, new StringMessageHandler() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					System.out.println("respose:" + response.toString());

					try {
						// The XML reply is converted to JSON. root.case holds either one object (a
						// single recommendation) or an array (several); any other shape leaves the
						// gallery unchanged.
						JSONObject recs = Utils.xml2JSON(response);
						JSONObject root = recs.getJSONObject("root");
						if (root.has("case")) {
							Object c = root.get("case");
							if (c instanceof JSONObject) {
								JSONObject jo = (JSONObject) c;
								Recommend recommend = com.alibaba.fastjson.JSONObject.parseObject(jo.toString(), Recommend.class);
								mris = new ArrayList<String>();
								String brd = YFConfig.instance().getString("userBrand", "");
								// Empties the link cache first and then appends the one ID. The
								// list was already cleared when requestImage began, so the gallery
								// shows exactly one image.
								FileUtil.save2Local("", getLocalFilePath(), brd + "image_link.cache", false);
								mris.add(recommend.getXg_file());
								FileUtil.saveRecommendList(mris);
								targetUrlId.add(recommend.getCloudID());
								FileUtil.save2Local(recommend.getCloudID(), getLocalFilePath(), brd + "image_link.cache", true);
								gallery.start(HomeActivity.this, mris, null, targetUrlId.size(), 3000, ovalLayout, R.drawable.dot_red, R.drawable.dot_white);
							} else if (c instanceof JSONArray) {
								JSONArray ja = (JSONArray) c;
								intiGallery(ja.toString());
							}
						}
					} catch (Exception e) {
						// Any parsing failure is reported as a toast showing the exception message
						// instead of ending the request.
						Toast.makeText(HomeActivity.this, "获取图片失败:" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					System.err.println("请求每日推荐失败");
				}
			});
		}
	}

	/**
	 * Rebuilds the gallery from a JSON array of recommendations. It clears the IDs, collects image
	 * files and cloud IDs in the same order, saves the image list, and rewrites the link cache as
	 * space-separated IDs. For example, IDs A and B are stored as "A B ". An empty or
	 * unparsable-to-null array returns early, leaving the old cache and gallery in place.
	 */
	private void intiGallery(String arrayResponse) {
		if(targetUrlId!=null && targetUrlId.size() >0){
			targetUrlId.clear();
		}
		
		String brd = YFConfig.instance().getString("userBrand", "");
		List<Recommend> recommends = com.alibaba.fastjson.JSONArray.parseArray(arrayResponse.toString(), Recommend.class);
		if (recommends != null && recommends.size() > 0) {
			mris = new ArrayList<String>();
			FileUtil.save2Local("", getLocalFilePath(), brd + "image_link.cache", false);
			StringBuffer sb = new StringBuffer();
			for (Recommend r : recommends) {
				mris.add(r.getXg_file());
				targetUrlId.add(r.getCloudID());
				
				sb.append(r.getCloudID() + " ");
			}
			FileUtil.saveRecommendList(mris);
			FileUtil.save2Local(sb.toString(), getLocalFilePath(), brd + "image_link.cache", false);
			gallery.start(this, mris, null, targetUrlId.size(), 3000, ovalLayout, R.drawable.dot_red, R.drawable.dot_white);
		} else {
			return;
		}
	}

	@Override
	@SuppressLint("NewApi") public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home_btn_lcb:
			intent.setClass(this, TaskActivity.class);
			
			// The task screen opens on the tab stored under mCurrentTab, or tab 0 by default.
			int mCurrentTab = YFConfig.instance().getInt("mCurrentTab", 0);
			intent.putExtra("tab", mCurrentTab);
			
			startActivity(intent);
			break;

		case R.id.home_btn_qfdx:
			intent.setClass(HomeActivity.this, SendToAllCustomerActivity.class);
			startActivity(intent);
			break;
			
		case R.id.home_btn_wdzp: {
			intent.setClass(this, WebAppActivity.class);
			intent.putExtra("to", "wdzp");
			intent.putExtra("title", "我的作品");
			startActivity(intent);
		}
			break;
		case R.id.home_btn_jfzx:
			intent.setClass(this, WebAppActivity.class);
			intent.putExtra("to", "jifen");
			startActivity(intent);
			break;
		case R.id.home_btn_yjfk:
			intent.setClass(this, ViewFocusActivity.class);
			intent.putExtra("to", "feedback");
			startActivity(intent);
			break;
		case R.id.home_btn_sz:
			Intent intent1 = new Intent(this, SettingActivity.class);
			startActivity(intent1);
			break;
		case R.id.home_btn_blue:
			// 扫描蓝牙
			BlueToothFactory.scanBlueTooth(this, mHandler, false);
			break;
		default:
			break;
		}
	}

	/**
	 * The same per-user recommend folder that showConfirmDialog copies favourites from.
	 */
	private String getLocalFilePath() {
		return FileUtil.getCuurentUserRemmendPath();
	}

	/**
	 * Badge with no margin and 16sp text, used for the three home counters.
	 */
	class BView extends BadgeView {
		public BView(Context context, View target) {
			super(context, target);
			setBadgeMargin(0, 0);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
	}

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}

	};

	private long mExitTime;

	@Override
	public void onBackPressed() {
		// Exit needs two presses within 2000 ms. mExitTime starts at 0, so the first press always
		// shows the toast and records the time; a second press inside the window stops Bluetooth
		// and finishes.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			BlueToothFactory.stopBlueTooth();
			finish();
		}
	}

	/**
	 * Used as the PendingIntent request code and increased after each notification, so every
	 * notification keeps its own intent extras instead of reusing an earlier PendingIntent.
	 */
	private int NOTIFY_PUSH_ID = 0; //区分不同通知Notification
	/**
	 * Never changed, so every notify call uses ID 0 and replaces the notification already shown.
	 */
	private int NOTIFY_ID = 0; //覆盖前一则通知

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; it comes before super.onDestroy so no broadcast
		// reaches a finished activity.
		unregisterReceiver(badgeRemindReceiver);
		BlueToothFactory.stopBlueTooth();
		super.onDestroy();
	}

	/**
	 * Turns one pushed JSON message into a stored message, a status-bar notification and a badge
	 * update. title, description and custom_content.type are required; if any is missing, the
	 * exception is swallowed and nothing happens.
	 */
	private void handleNotificationMessage(String message) {
		try {
			YFConfig config = YFConfig.instance();
			JSONObject obj = new JSONObject(message);
			com.renlalio.cloudlib.bean.Message m = new com.renlalio.cloudlib.bean.Message();
			m.setTitle(obj.getString("title"));
			m.setContent(obj.getString("description"));
			m.setTime(Util.getCurrentTime());

			String type = obj.getJSONObject("custom_content").getString("type");
			// 设置不同Notification对应的跳转信息
			Intent intent = getIntentByPid(type,m);
			//设置消息的类型
			String mType = getMessagetType(type);
			m.setType(mType);
			//----------------------------------------------接收推送开关
			boolean isRecieved = config.getBoolean("SETTING_PUSH", true);
			// SETTING_PUSH (default true) controls saving and notifying. The ddgl and khgl
			// counters still rise when it is off, but xxtz only rises when it is on.
			if(isRecieved){
				MessageDB db = new MessageDB(this);
				db.saveMessage(m);
				handleMessage(this, m, intent);
			}
			if (mType.compareTo("1") == 0) {
				config.putInt("remind_ddgl", config.getInt("remind_ddgl", 0) + 1);
			} else if (mType.compareTo("2") == 0) {
				config.putInt("remind_khgl", config.getInt("remind_khgl", 0) + 1);
			} else if (mType.compareTo("0") == 0 && isRecieved) { 
				config.putInt("remind_xxtz", config.getInt("remind_xxtz", 0) + 1);
			}

			// Only categories "1" and "2" are broadcast, and only after the counter is stored, so
			// the receiver reads the new count.
			if (mType.compareTo("0") != 0) {
				Intent it = new Intent(TAG);
				it.putExtra("mType", mType);
				this.sendBroadcast(it);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 获取跳转到的Notification的intent
	 */
	private Intent getIntentByPid(String pid, com.renlalio.cloudlib.bean.Message m) {
		// Builds the notification target and copies title, time and content as extras. Type "1"
		// opens orders with a refresh flag, "2" opens tasks with a force flag, and "22" treats the
		// content as a URI to view. Every other type opens the message detail screen.
		final MainApp application = MainApp.getInstance();
		Intent intent = new Intent();
		intent.putExtra("title", m.getTitle());
		intent.putExtra("time", m.getTime());
		intent.putExtra("content", m.getContent());
		if ("1".equals(pid)) {
			intent.setClass(application, OrderActivity.class);
			intent.putExtra("refresh", true);
		} else if ("2".equals(pid)) {
			intent.setClass(application, TaskActivity.class);
			intent.putExtra("force", true);
		}else if("22".equals(pid)){
			intent.setAction(Intent.ACTION_VIEW);    
			Uri content_url = Uri.parse(m.getContent());   
			intent.setData(content_url);
		} else {
			intent.setClass(application, MessageDetailActivity.class);
		}
		return intent;
		
	}

	/**
	 * Maps raw push types to badge categories: "1" and "3" give "1", "2" gives "2", and anything
	 * else, including null, gives "0".
	 */
	private String getMessagetType(String type) {
		if ("1".equals(type) || "3".equals(type)) {
			return "1";
		} else if ("2".equals(type)) {
			return "2";
		} else {
			return "0";
		}
		
	}

	/**
	 * 处理收到的消息展示到通知栏
	 */
	private void handleMessage(Context context, com.renlalio.cloudlib.bean.Message m, Intent intent) {
		final MainApp application = MainApp.getInstance();
		
		//声音加震动
		long when = System.currentTimeMillis();
		// Legacy notification that auto-cancels when tapped and adds the default sound and
		// vibration; setLatestEventInfo below supplies its title, text and tap intent.
		Notification notification = new Notification(R.drawable.cloudapp, m.getContent(), when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notification.contentView = null;
		
		PendingIntent contentIntent = PendingIntent.getActivity(application, NOTIFY_PUSH_ID, intent, 0);
		notification.setLatestEventInfo(application, m.getTitle(), m.getContent(), contentIntent);
		
		NOTIFY_PUSH_ID++;
		application.getNotificationManager().notify(NOTIFY_ID, notification);
	}
	
	
	/**
	 * Sends device and user details to the backend refresh URL, but only when a user name is
	 * stored. A reply whose mobileapi.retcode is SUCCESS has its interface.operation passed to
	 * handleBackData; any parsing error is swallowed.
	 */
	private void getBackenData(){
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		String version = Util.getVersionName(HomeActivity.this);
		YFConfig config = YFConfig.instance();
		String username = config.getString("userName", "");
		String name = config.getString("usernm", "");
		String brand = config.getString("userBrand", "");
		if(!"".equals(username)){
			params.put("appver", version);
			params.put("sysver", Build.VERSION.RELEASE);// 系统版本
		    params.put("model", Build.MODEL);
		    params.put("username", username);
		    params.put("name", name);
		    params.put("brand", brand);
		    
			client.post(config.get(Key.KEY_URL_BACKEN_REFRESH, ""),  params,new StringMessageHandler(){

				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					try {
						JSONObject json = Utils.xml2JSON(response);
						if(json.has("mobileapi")){
							JSONObject api = json.getJSONObject("mobileapi");
							if(api.has("retcode") && "SUCCESS".equals(api.get("retcode"))){
								JSONObject interfaceObj = api.getJSONObject("interface");
								// 无数据或者为json ，array
								Object inteObj = interfaceObj.get("operation");
								if(inteObj!=null){
									handleBackData(inteObj);
								}
							}
						}
						
					} catch (Exception e) {
					}
					
				}
				
			});
		}
		
	}

	/**
	 * Accepts the operation value as a single object or as an array, and runs operate on each
	 * entry in order.
	 */
	private void handleBackData(Object obj) throws JSONException{
		if (obj instanceof JSONObject) {
			operate((JSONObject)obj);
		}else if(obj instanceof JSONArray){
			JSONArray  ja = (JSONArray)obj;
			for(int i =0;i<ja.length();i++){
				JSONObject iObj  =ja.getJSONObject(i);
				operate(iObj);
			}
		}
	}
	
	/**
	 * Runs one backend operation keyed by code, with param1 as its argument: 1 posts param1 as a
	 * push message, 2 opens param1 in a browser, and 3 opens it in ViewFocusActivity marked
	 * "force". Entries without a code, and codes other than these three, are ignored; a missing
	 * param1 aborts the entry silently.
	 */
	private void operate(JSONObject obj){
		try {
			if(obj.has("code")){
				int code = obj.getInt("code");
				String msg = obj.getString("param1");
				switch (code) {
//				code： 1.显示通知消息；2.询问型建议更新；3.强制型建议更新
				case 1:
					handleNotificationMessage(msg);
					break;
				case 2:
					//建议更新 系统自带浏览器打开
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					System.out.println("建议更新进入的网页："+msg);
					Uri content_url = Uri.parse(msg);
					intent.setData(content_url);
					startActivity(intent);
					break;
				case 3:
					//建议更新  自己的界面
					Intent i =  new Intent(this, ViewFocusActivity.class);
					System.out.println("强制建议更新进入的网页："+msg);
					i.putExtra("to", "force");
					i.putExtra("url", msg);
					startActivity(i);
					break;
				}	
			}
		} catch (Exception e) {
		}
	}
	
	
}
