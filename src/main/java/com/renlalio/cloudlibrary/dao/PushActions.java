package com.renlalio.cloudlibrary.dao;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.baidu.android.pushservice.PushManager;
import com.renlalio.cloudlibrary.YfApplication;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.common.AppPreferences;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.async.RequestParams;

/**
 * What the push messages and the uploads do beyond storing a message: the homepage's reminders
 * (counters in the preferences plus a broadcast the homepage listens to), the push service switch,
 * the handler that waits for customer messages, and the customer records sent after an upload.
 */
public class PushActions {

	/** Sent whenever a reminder of the homepage changes; extra "type" is the message type. */
	public static final String ACTION_REMIND = "com.renlalio.cloudlibrary.action.REMIND";
	/** Handler message: the customers are to be refreshed. */
	public static final int MSG_REFRESH = 3;
	/** Handler message: one customer (obj is its id) is to be refreshed. */
	public static final int MSG_REFRESH_CUSTOMER = 4;
	/** Handler message: nobody is logged in, the session has to start again. */
	public static final int MSG_SESSION_RESET = 0;

	private static Handler registeredHandler;

	/**
	 * A message about one customer: the customers' reminder goes up and the waiting handler is told
	 * which customer.
	 */
	public static void handlePidMessage(Context context, String pid) {
		remind(context, "remind_khgl", "4");
		notifyHandler(null, MSG_REFRESH_CUSTOMER, pid);
	}

	/**
	 * A message about the customers: the customers' reminder goes up and the handler (the given one,
	 * else the registered one) is asked to refresh. With silent set only the handler is told.
	 */
	public static void refreshHome(Context context, Handler handler, boolean silent) {
		if (!silent) {
			remind(context, "remind_khgl", "2");
		}
		notifyHandler(handler, MSG_REFRESH, null);
	}

	/**
	 * An order message: the orders' reminder goes up until the order list is opened.
	 */
	public static void handleOrderMessage() {
		remind(YfApplication.getInstance(), "remind_ddgl", "1");
	}

	/**
	 * Starts the push service when on and the user's push setting allows it, otherwise stops it.
	 */
	public static void switchPush(Context context, Handler handler, boolean on) {
		Context app = context.getApplicationContext();
		if (on && PreferenceManager.getInstance().getBoolean("SETTING_PUSH", true)) {
			PushManager.startWork(app, 0, getApiKey(app));
			PushManager.enableLbs(app);
		} else {
			PushManager.stopWork(app);
		}
		if (handler != null) {
			registeredHandler = handler;
		}
	}

	/**
	 * Keeps the handler that customer messages are delivered to. A logged-in user gets a refresh
	 * at once; without a login the handler is told that the session has to start again.
	 */
	public static void register(Context context, Handler handler, boolean startPush) {
		registeredHandler = handler;
		if (startPush) {
			switchPush(context, handler, true);
		}
		String token = PreferenceManager.getInstance().getString("userToken", "");
		handler.sendEmptyMessage(token.length() > 0 ? MSG_REFRESH : MSG_SESSION_RESET);
	}

	/**
	 * Sends the customer's record to the server after its photos went up.
	 */
	public static void pushCustomer(Customer customer) {
		RequestParams params = userParams();
		params.put("cid", customer.getCid());
		params.put("cname", customer.getCname());
		params.put("csex", customer.getCsex());
		params.put("ctel", customer.getCtel());
		params.put("caddr", customer.getCaddr());
		params.put("loupan", customer.getLoupan());
		params.put("gps", customer.getGps());
		post("key_url_upload_customer", params);
	}

	/**
	 * Tells the server that the uploads of a customer are done.
	 */
	public static void pushUploadResult(String cid, boolean isTemp) {
		RequestParams params = userParams();
		params.put("cid", cid);
		params.put("temp", isTemp ? "1" : "0");
		params.put("fn", "uploaded");
		post("key_url_upload_customer", params);
	}

	private static RequestParams userParams() {
		PreferenceManager pm = PreferenceManager.getInstance();
		RequestParams params = new RequestParams();
		params.put("n", pm.getString("userName", ""));
		params.put("p", pm.getString("userToken", ""));
		return params;
	}

	private static void post(String urlKey, RequestParams params) {
		String url = PreferenceManager.getInstance().getConfigString(urlKey, "");
		new HttpClient().post(url, params, new HttpCallback());
	}

	private static void remind(Context context, String key, String type) {
		AppPreferences prefs = AppPreferences.getInstance();
		prefs.putInt(key, prefs.getInt(key, 0) + 1);
		context.sendBroadcast(new Intent(ACTION_REMIND).setPackage(context.getPackageName())
				.putExtra("type", type));
	}

	private static void notifyHandler(Handler handler, int what, Object obj) {
		Handler target = handler != null ? handler : registeredHandler;
		if (target != null) {
			target.obtainMessage(what, obj).sendToTarget();
		}
	}

	private static String getApiKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("api_key");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
