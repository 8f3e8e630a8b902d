/*
 * Shows a settings screen that loads stored flags from YFConfig into switches and writes each flag
 * back, with a toast, as the user toggles it. It also handles clicks for logout, update checks,
 * help, feedback, data sync and clearing history folders. onCreate runs init before registering
 * the textStatus receiver, because that receiver drives the ModelDialog and sync label that init
 * creates, and onDestroy unregisters it. The sync service and this screen share Global.isAsync:
 * clicks flip it, and the receiver shows progress only while it is true. Login returns through
 * onActivityResult, which may call checkAccount and restarts push when push is enabled.
 */
package com.renlalio.cloudlib.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudappyf.activity.LoginActivity;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.view.ModelDialog;
import com.renlalio.cloudlib.view.SwitchButton;
import com.renlalio.common.AutoupdateChecker;
import com.renlalio.common.YFConfig;
import com.renlalio.common.YfUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更多设置（数据同步、推送开关等设置）
 */
public class SettingMoreActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Used as the log tag when onActivityResult logs a successful login.
	 */
	public static String TAG = SettingMoreActivity.class.getSimpleName();

	private Button btn_quit;

	private SwitchButton switch_push;
	private SwitchButton switch_highquality;
	private SwitchButton switch_picmode;
	private SwitchButton switch_keyboard;
	private SwitchButton switch_burst;
	private SwitchButton setting_switch_capture;
	private SwitchButton setting_switch_blueteeth;
	private SwitchButton setting_switch_blue_continuous_label_mode;

	// 标签新功能 是否显示
	private RelativeLayout blue_switch_layout = null;
	private RelativeLayout blue_switch_continuous_label_layout = null;
	/**
	 * Kept as a field so the receiver can reset its text when the sync service reports "finish".
	 */
	TextView setting_asyncdata;
	/**
	 * Progress dialog for data sync, created at the end of init and updated or dismissed only from
	 * the textStatus receiver.
	 */
	ModelDialog d;

	private static final int REQUEST_ENABLE_BT = 1;
	private BluetoothAdapter mBluetoothAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_more);

		boolean isTemCLient = Global.isTemCLient;
		// init must run first: the receiver registered below uses d and setting_asyncdata, and a
		// broadcast arriving before they exist would dereference null.
		init();

		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// within the app reach it; the action string is SettingActivity.TAG.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(textStatus,
					new IntentFilter(SettingActivity.TAG),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(textStatus,
					new IntentFilter(SettingActivity.TAG));
		}

	}

	private void init() {

		YFConfig config = YFConfig.instance();

		// 标签新功能 开关
		blue_switch_layout = (RelativeLayout) findViewById(R.id.blue_switch_layout);

		blue_switch_continuous_label_layout = (RelativeLayout) findViewById(R.id.blue_switch_continuous_label_mode);

		switch_push = (SwitchButton) findViewById(R.id.setting_switch_push);
		switch_highquality = (SwitchButton) findViewById(R.id.setting_switch_highquality);
		switch_picmode = (SwitchButton) findViewById(R.id.setting_switch_picmode);
		switch_keyboard = (SwitchButton) findViewById(R.id.setting_switch_keyboard);
		switch_burst = (SwitchButton) findViewById(R.id.setting_switch_burst);
		setting_switch_capture = (SwitchButton) findViewById(R.id.setting_switch_capture);
		setting_switch_blueteeth = (SwitchButton) findViewById(R.id.setting_switch_blueteeth);
		setting_switch_blue_continuous_label_mode = (SwitchButton) findViewById(R.id.setting_switch_blue_continuous_label_mode);

		btn_quit = (Button) findViewById(R.id.setting_quit);
		// Only the quit button gets a click listener here; the other ids handled in onClick either
		// get one below or must be wired elsewhere.
		btn_quit.setOnClickListener(this);

		boolean isPush = config.getBoolean("SETTING_PUSH", true);
		boolean picmode = config.getBoolean("SETTING_PICMODE", true);

		// Switches are filled before their listeners are attached at the end of init, so loading
		// stored values fires no onCheckedChanged, toast or config write.
		switch_push.setChecked(isPush);
		switch_picmode.setChecked(picmode);

		switch_picmode.setEnabled(true);

		// This runs after the stored pic mode is applied, so on low-memory devices it overrides
		// that value. For example, a stored true with Util.getRAM_TOTAL returning 512 ends with
		// the key saved false and the switch off and disabled.
		if (Build.VERSION.SDK_INT >= 16) {
			if (Util.getRAM_TOTAL(this) <= 512)
			{
				config.putBoolean("SETTING_PICMODE", false);
				switch_picmode.setChecked(false);
				switch_picmode.setEnabled(false);
			}
		}

		// 是否采用高清模式
		boolean high_quality = config.getBoolean("SETTING_HIGHQUALITY",
				false);

		high_quality = true;
		switch_highquality.setChecked(high_quality);

		boolean keyboard = config.getBoolean("SETTING_KEYBOARD", true);
		switch_keyboard.setChecked(keyboard);

		// 推送、高清 默认设置为开
		config.putBoolean("SETTING_PUSH", isPush);
		// High quality is written as true on every visit, so an earlier "off" from its switch is
		// overwritten each time this screen opens.
		config.putBoolean("SETTING_HIGHQUALITY", true);

		// 获取是否连拍
		boolean burst = config.getBoolean("SETTING_BURST", true);
		switch_burst.setChecked(burst);

		// 获取是否自定义裁剪
		boolean cusCapture = config.getBoolean("SETTING_USERCAM", true);
		setting_switch_capture.setChecked(cusCapture);

		// ----------------------------标签新功能----start-------------------------
		// 获取是否蓝牙打印服务功能
		boolean isBlueTeethFn = config.getBoolean("BLUE_TOOTH", false);

		// The user's own Bluetooth choice falls back to the feature flag, so it reads as on when
		// the feature is enabled but nothing was stored yet.
		boolean isBlueChect = config.getBoolean("CUSTOMER_BLUE",
				isBlueTeethFn);

		// The row and its listener exist only when the Bluetooth feature flag is set; otherwise
		// the switch stays unwired and hidden.
		if (isBlueTeethFn) {
			setting_switch_blueteeth.setChecked(isBlueChect);
			blue_switch_layout.setVisibility(View.VISIBLE);
			setting_switch_blueteeth.setOnCheckedChangeListener(this);
		} else {
			blue_switch_layout.setVisibility(View.GONE);
		}

		// 蓝牙联续标签选择是否显示
		boolean continuous_label_show = config
				.getBoolean("KEY_BLUE_CONTINUOUS_LABEL_SHOW",
						isBlueTeethFn);

		// 蓝牙联续标签是否开启
		boolean is_continuous_label = config.getBoolean(
				"CONTINUOUS_LABEL_MODE", false);

		// When Global.getSDKVersionToPass() is false, the continuous-label row keeps whatever
		// visibility the layout declares and gets no listener.
		if (Global.getSDKVersionToPass()) {

			if (isBlueTeethFn) {

				if (continuous_label_show) {

					blue_switch_continuous_label_layout
							.setVisibility(View.VISIBLE);

					setting_switch_blue_continuous_label_mode
							.setChecked(is_continuous_label);

					setting_switch_blue_continuous_label_mode
							.setOnCheckedChangeListener(this);

				} else {

					blue_switch_continuous_label_layout.setVisibility(View.GONE);
				}

			} else {

				blue_switch_continuous_label_layout.setVisibility(View.GONE);
			}

		}

		// ----------------------------标签新功能----end-------------------------

		switch_push.setOnCheckedChangeListener(this);
		switch_highquality.setOnCheckedChangeListener(this);
		switch_picmode.setOnCheckedChangeListener(this);
		switch_keyboard.setOnCheckedChangeListener(this);
		switch_burst.setOnCheckedChangeListener(this);
		setting_switch_capture.setOnCheckedChangeListener(this);

		setting_asyncdata = (TextView) findViewById(R.id.setting_asyncdata);
		setting_asyncdata.setOnClickListener(this);
		TextView setting_clearhisdata = (TextView) findViewById(R.id.setting_clearhisdata);
		setting_clearhisdata.setOnClickListener(this);
		setting_clearhisdata.setVisibility(View.VISIBLE);

		// The dialog is created last, and from here on the receiver may call it.
		d = new ModelDialog(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(textStatus);// 解除注册监听器
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.setting_quit) { // 注销登录
			// A temporary client skips logout and push shutdown and only opens the login screen.
			if (!Global.isTemCLient) {
				if (Util.isNetworkConnected(this)) { // 网络可用
					// Logout and stopping push happen only when the network is up. If push is
					// enabled, it is stopped so a logged-out device stops receiving messages.
					Global.state_.logout();
					Intent intent = null;
					boolean isRecieved = YFConfig.instance().getBoolean(
							"SETTING_PUSH", true);
					if (isRecieved == true) {

						PushManager.stopWork(getApplicationContext());
					}
					intent = new Intent(this, Global.loginActivity);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// The request code comes from YfUtil.shortForResID(R.string.login), and
					// onActivityResult matches the same value.
					startActivityForResult(intent,
							YfUtil.shortForResID(R.string.login));
				} else {// 网络不可用
					Intent intent = new Intent(this, Global.loginActivity);

					startActivityForResult(intent,
							YfUtil.shortForResID(R.string.login));

					// This activity finishes only on the offline path; the online path keeps it
					// under the login screen.
					this.finish();

				}

			} else {

				Intent intent = new Intent(this, Global.loginActivity);
				startActivityForResult(intent,
						YfUtil.shortForResID(R.string.login));
			}

		} else if (id == R.id.setting_version_name) {
			// 版本更新检测
			AutoupdateChecker autoupdateChecker_ = new AutoupdateChecker(this);
			autoupdateChecker_.setShowToast(true);

			// Beta builds check the beta update URL and other builds the release URL;
			// setShowToast(true) makes the check give visible feedback.
			if (Util.isBetaVer(this)) {
				autoupdateChecker_.start(getString(R.string.url_app_beta),
						false);
			} else {
				autoupdateChecker_.start(getString(R.string.url_app), false);
			}
		} else if (id == R.id.temp_gointo_person_center) {
			Intent i = new Intent(this, WebAppActivity.class);
			i.putExtra("to", "xiaoguo");
			i.putExtra("title",
					this.getString(R.string.SettingMoreActivity_9));
			startActivity(i);

		} else if (id == R.id.setting_user_help) { // 使用帮助

			Intent helpIntent = new Intent(this, ViewFocusActivity.class);
			helpIntent.putExtra("to", "help");
			startActivity(helpIntent);

		} else if (id == R.id.setting_feedback) { // 意见反馈

			Intent feedbackIntent = new Intent(this, ViewFocusActivity.class);
			feedbackIntent.putExtra("to", "feedback");
			startActivity(feedbackIntent);

		} else if (id == R.id.setting_asyncdata) { // 数据同步
			// Temporary clients may not sync and only get a toast.
			if (Global.isTemCLient) {
				this.t(getString(R.string.SettingMoreActivity_10));
			} else {
				Intent intent = new Intent(this, Global.asyncService);
				// Global.isAsync acts as a toggle. When it is false and the network is up, it is
				// set true, the sync service starts and a statistics event is logged. When it is
				// true, the same click clears it and stops the service.
				if (!Global.isAsync) {

					if (Util.isNetworkConnected(this)) {
						Global.isAsync = true;
						startService(intent);
						String user = YFConfig.instance().getString(
								"userName", "...");
						StatService.onEvent(SettingMoreActivity.this,
								"dataAsync", user, 1);
					} else {
						this.t(getString(R.string.SettingMoreActivity_11));
					}
				} else {
					Global.isAsync = false;
					stopService(intent);
				}
			}
		} else if (id == R.id.setting_clearhisdata) {
			String username = YFConfig.instance().getString(
					"userName", "yf");
			StatService.onEvent(SettingMoreActivity.this, "customerClear",
					username, 1);
			// The statistics event is sent before clearing, even if clearHistoryData later finds
			// nothing to delete.
			clearHistoryData();

		} else if (id == R.id.setting_qrcode) {
			Intent qrIntent = new Intent(this, WebAppActivity.class);
			qrIntent.putExtra("to", "qr");
			startActivity(qrIntent);

		}
	}

	// 清除历史数据功能
	private void clearHistoryData() {
		// Deletes folders under the current user's room path whose names match no local customer
		// id, after the user confirms. If listFiles returns null, no folder exists, or no local
		// customer exists, it returns without any message.
		File roomDir = new File(FileUtil.getCuurentUserRoomPath());
		File[] customerFiles = roomDir.listFiles();
		if (customerFiles != null && customerFiles.length > 0) {
			List<Customer> localCustomers = RoomController
					.getALLCustomers(true);
			if (localCustomers != null && localCustomers.size() > 0) {// 有本地客户
				List<String> cids = new ArrayList<String>();
				for (Customer customer : localCustomers) {
					cids.add(customer.getCid());
				}

				final List<File> toDelFiles = new ArrayList<File>();
				for (File file : customerFiles) {
					// Folder names are matched against customer ids. For example, with local
					// customers "12" and "15" and folders 12, 15 and 20, only folder 20 is queued.
					if (cids.indexOf(file.getName()) == -1)// 不属于任何本地客户的目录
					{
						System.out
								.println("要删除的目录：" + file.getName());
						toDelFiles.add(file);
					}
				}
				if (toDelFiles.size() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(this.getString(R.string.SettingMoreActivity_12));
					// The message puts the folder count between two string resources.
					builder.setMessage(this.getString(R.string.SettingMoreActivity_13) + toDelFiles.size()
							+ this.getString(R.string.SettingMoreActivity_14));
					builder.setCancelable(true);
					builder.setPositiveButton(this.getString(R.string.SettingMoreActivity_15),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									for (File ff : toDelFiles) {

										// Each path is rebuilt from roomDir and the folder name
										// before deleting.
										File file = new File(roomDir,
												ff.getName());
										FileUtil.deleteFile(file);
									}
									SettingMoreActivity.this.t(SettingMoreActivity.this.getString(R.string.SettingMoreActivity_16));
								}
							});
					builder.setNegativeButton(this.getString(R.string.SettingMoreActivity_17),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									SettingMoreActivity.this.t(SettingMoreActivity.this.getString(R.string.SettingMoreActivity_18));
								}
							});
					builder.show();
				}else {
					this.t(this.getString(R.string.SettingMoreActivity_19));
				}
			}
		}

	}

	/**
	 * Receives status broadcasts from the sync flow and chooses an action from the "extra" string:
	 * show progress, dismiss, mark finished, confirm a design conflict, or offer a network
	 * package. Any exception is caught and printed, so a malformed broadcast does not crash the
	 * screen.
	 */
	BroadcastReceiver textStatus = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("show".equals(intent.getStringExtra("extra"))) {
					// Progress updates are ignored unless this screen has sync marked as running,
					// so late broadcasts after a stop do not reopen the dialog.
					if (Global.isAsync) {
						String status = intent.getStringExtra("status");
						int total = intent.getIntExtra("total", 0);
						int progress = intent.getIntExtra("progress", 0);
						String zipSize = intent.getStringExtra("zipSize");
						d.updateStatus(status, total, progress, zipSize);
					}
				} else if ("dismiss".equals(intent.getStringExtra("extra"))) {
					d.dismiss();
				} else if ("finish".equals(intent.getStringExtra("extra"))) {
					setting_asyncdata.setText(getString(R.string.SettingMoreActivity_0));
				} else if ("confirm".equals(intent.getStringExtra("extra"))) {
					// 0 is used as cid when the broadcast carries none.
					final int cid = intent.getIntExtra("cid", 0);
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle(getString(R.string.SettingMoreActivity_1));
					dialog.setMessage(getString(R.string.SettingMoreActivity_2));
					dialog.setPositiveButton(getString(R.string.SettingMoreActivity_3),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Accepting opens TaskActivity with the cid to continue in
									// design mode, then stops the sync service.
									Intent in = new Intent(
											SettingMoreActivity.this,
											TaskActivity.class);
									in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									in.putExtra("willToDesign", true);
									in.putExtra("cid", cid);
									startActivity(in);
									dialog.dismiss();

									Intent in2 = new Intent(
											SettingMoreActivity.this, Global.asyncService);
									stopService(in2);
								}
							});
					dialog.setNegativeButton(getString(R.string.SettingMoreActivity_4),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining tells the sync service to go on by broadcasting
									// "continue" to an action named after the service class.
									Intent intent = new Intent(
											Global.asyncService.getName());
									intent.putExtra("extra", "continue");
									sendBroadcast(intent);
								}
							});
					dialog.create().show();
				} else if ("net".equals(intent.getStringExtra("extra"))) {
					
					final String zipUrl = intent.getStringExtra("zipUrl");
					// size and version default to 1 when absent, and are forwarded unchanged.
					final int size = intent.getIntExtra("size", 1);
					final int version = intent.getIntExtra("version", 1);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SettingMoreActivity.this);
					builder.setTitle(getString(R.string.SettingMoreActivity_5));
					builder.setMessage(getString(R.string.SettingMoreActivity_6));
					// Not cancelable, so the user must choose between forwarding the package
					// details to LoginActivity's broadcast action or stopping sync.
					builder.setCancelable(false);
					builder.setPositiveButton(getString(R.string.SettingMoreActivity_7),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											LoginActivity.class.getName());
									intent.putExtra("extra", "net");
									intent.putExtra("zipUrl", zipUrl);
									intent.putExtra("size", size);
									intent.putExtra("version", version);
									sendBroadcast(intent);
								}
							});
					builder.setNegativeButton(getString(R.string.SettingMoreActivity_8),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent asyncIn = new Intent(
											SettingMoreActivity.this, Global.asyncService);
									stopService(asyncIn);
								}
							});
					builder.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		YFConfig config = YFConfig.instance();
		{// 云服务 Result
			// Login success is recognised when the request code matches the login request and the
			// result code equals the R.string.login resource id itself.
			if (requestCode == YfUtil.shortForResID(R.string.login)
					&& resultCode == R.string.login) {
				boolean bWebLogin = YFConfig.instance().getBoolean(
						"WEB_LOGIN", false);
				// The brand check runs only for web logins.
				if (bWebLogin) {
					checkAccount();
				}

				// 登录成功后，设置推送状态的显示
				l(TAG, getString(R.string.SettingMoreActivity_20));
				// 推送
				boolean isRecieved = config.getBoolean("SETTING_PUSH",
						true);
				// Push is restarted only if enabled; the api_key meta value supplies the key.
				if (isRecieved == true) {
					PushManager.startWork(getApplicationContext(),
							0,
							Utils.getMetaValue(this, "api_key"));
					PushManager.enableLbs(getApplicationContext());
				}
			}
		}
	}

	/**
	 * Logs out a non-temporary user whose stored brand does not equal this build's BRAND_ID,
	 * ignoring case. It stops push if push is enabled, then shows a non-cancelable dialog whose
	 * only button reopens login with the same request code.
	 */
	private void checkAccount() {
		if (!Global.isTemCLient) {
			String brand = YFConfig.instance().getString("userBrand",
					"");
			String brand_id = getResources().getString(R.string.BRAND_ID);
			if (brand_id.compareToIgnoreCase(brand) != 0) {
				Global.state_.logout();
				boolean isRecieved = YFConfig.instance().getBoolean(
						"SETTING_PUSH", true);
				if (isRecieved == true) {

					PushManager.stopWork(getApplicationContext());
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(this.getString(R.string.SettingMoreActivity_21));
				builder.setMessage(getResources().getString(R.string.brand_error));
				builder.setCancelable(false);

				builder.setPositiveButton(this.getString(R.string.SettingMoreActivity_22),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										SettingMoreActivity.this,
										Global.loginActivity);
								startActivityForResult(intent,
										YfUtil.shortForResID(R.string.login));
							}
						});
				builder.show();
			}
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		YFConfig config = YFConfig.instance();
		int id = buttonView.getId();
		if (id == R.id.setting_switch_push) {
			if (isChecked) {

				this.t(this.getString(R.string.SettingMoreActivity_23));
				config.putBoolean("SETTING_PUSH", true);

			} else {

				this.t(this.getString(R.string.SettingMoreActivity_24));
				config.putBoolean("SETTING_PUSH", false);

			}
		} else if (id == R.id.setting_switch_highquality) {
			if (isChecked) {

				this.t(this.getString(R.string.SettingMoreActivity_25));
				config.putBoolean("SETTING_HIGHQUALITY", true);

			} else {

				this.t(this.getString(R.string.SettingMoreActivity_26));
				config.putBoolean("SETTING_HIGHQUALITY", false);

			}
		} else if (id == R.id.setting_switch_picmode) {
			if (isChecked) {

				this.t(this.getString(R.string.SettingMoreActivity_27));
				config.putBoolean("SETTING_PICMODE", true);

			} else {

				this.t(this.getString(R.string.SettingMoreActivity_28));
				config.putBoolean("SETTING_PICMODE", false);

			}
		} else if (id == R.id.setting_switch_keyboard) {

			if (isChecked) {

				this.t(this.getString(R.string.SettingMoreActivity_29));
				config.putBoolean("SETTING_KEYBOARD", true);

			} else {

				this.t(this.getString(R.string.SettingMoreActivity_30));
				config.putBoolean("SETTING_KEYBOARD", false);

			}

		}  else if (id == R.id.setting_switch_burst) { // 连拍
			if (isChecked) {

				this.t(this.getString(R.string.SettingMoreActivity_31));
				config.putBoolean("SETTING_BURST", true);

			} else {

				this.t(this.getString(R.string.SettingMoreActivity_32));
				config.putBoolean("SETTING_BURST", false);

			}

		} else if (id == R.id.setting_switch_capture) { // 自定义截图
			if (isChecked) {

				this.t(this.getString(R.string.SettingMoreActivity_33));
				config.putBoolean("SETTING_USERCAM", true);

			} else {

				this.t(this.getString(R.string.SettingMoreActivity_34));
				config.putBoolean("SETTING_USERCAM", false);

			}

		} else if (id == R.id.setting_switch_blueteeth) { // 标签新功能 打开蓝牙

			// The Bluetooth switch also enables or disables the continuous-label switch, so that
			// mode can only be changed while Bluetooth printing is on.
			if (isChecked) {

				config.putBoolean("CUSTOMER_BLUE", true);
				this.t(this.getString(R.string.SettingMoreActivity_35));

				setting_switch_blue_continuous_label_mode.setEnabled(true);

			} else {

				this.t(this.getString(R.string.SettingMoreActivity_36));
				config.putBoolean("CUSTOMER_BLUE", false);

				setting_switch_blue_continuous_label_mode.setEnabled(false);

			}

		} else if (id == R.id.setting_switch_blue_continuous_label_mode) {

			if (isChecked) {

				// 开启连续打印标签
				config.putBoolean("CONTINUOUS_LABEL_MODE", true);
				this.t(this.getString(R.string.SettingMoreActivity_37));

			} else {

				config.putBoolean("CONTINUOUS_LABEL_MODE", false);
				this.t(this.getString(R.string.SettingMoreActivity_38));

			}

		}

	}
}
