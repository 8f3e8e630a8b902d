/*
 * Reacts to push messages and finished uploads. It raises reminder counters in AppPreferences and
 * broadcasts ACTION_REMIND to this app only, asks CustomerUploadUtil to fetch the customers again,
 * and forwards refresh messages to one statically held Handler. register must store that handler
 * first; until then those messages are dropped. It also starts or stops the push service according
 * to the user's setting, and posts an upload-done notice to a configured server address.
 */
package com.renlalio.cloudlibrary.dao;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.baidu.android.pushservice.PushManager;
import com.renlalio.cloudlibrary.YfApplication;
import com.renlalio.cloudlibrary.businessutil.CustomerUploadUtil;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.common.AppPreferences;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.async.RequestParams;

/**
 * What the push messages and the uploads do beyond storing a message: the homepage's reminders
 * (counters in the preferences and a broadcast), fetching the customers again on customer
 * messages, the push service switch, the handler that waits for customer messages, and what is
 * sent to the server after a customer's upload.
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

	/**
	 * One handler is shared by all the static methods, and each register call replaces the
	 * previous one.
	 */
	private static Handler registeredHandler;

	/**
	 * A message about one customer: the customers' reminder goes up, the customers are fetched again
	 * (the homepage's pages show them) and the waiting handler is told which customer.
	 */
	public static void handlePidMessage(Context context, String pid) {
		// The broadcast carries type "4", and the registered handler gets MSG_REFRESH_CUSTOMER
		// with the customer id as obj.
		remind(context, "remind_khgl", "4");
		CustomerUploadUtil.refreshCustomers(context, null);
		notifyHandler(MSG_REFRESH_CUSTOMER, pid);
	}

	/**
	 * A message about the customers: the customers' reminder goes up (unless silent) and the
	 * customers are fetched again, telling the given handler; the registered handler is asked to
	 * refresh.
	 */
	public static void refreshHome(Context context, Handler handler, boolean silent) {
		if (!silent) {
			remind(context, "remind_khgl", "2");
		}
		// The handler passed in goes to refreshCustomers, while MSG_REFRESH goes to the registered
		// handler; the two may differ.
		CustomerUploadUtil.refreshCustomers(context, handler);
		notifyHandler(MSG_REFRESH, null);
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
		// The push setting counts as on when it was never stored. The handler argument is not
		// used.
		if (on && PreferenceManager.getInstance().getBoolean("SETTING_PUSH", true)) {
			// The API key comes from the manifest meta-data and is null when that entry is absent.
			PushManager.startWork(app, 0, getApiKey(app));
			PushManager.enableLbs(app);
		} else {
			PushManager.stopWork(app);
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
		// Any non-empty stored token counts as logged in.
		handler.sendEmptyMessage(token.length() > 0 ? MSG_REFRESH : MSG_SESSION_RESET);
	}

	/**
	 * Sends the customer's record to the server after its photos went up.
	 */
	public static void pushCustomer(Customer customer) {
		CustomerUploadUtil.uploadCustomer(customer);
	}

	/**
	 * Tells the server that the uploads of a customer are done, so it can let the others know.
	 */
	public static void pushUploadResult(String cid, boolean isTemp) {
		PreferenceManager pm = PreferenceManager.getInstance();
		RequestParams params = new RequestParams();
		params.put("n", pm.getString("userName", ""));
		params.put("p", pm.getString("userToken", ""));
		params.put("cid", cid);
		params.put("temp", isTemp ? "1" : "0");
		// The form is posted to the address stored under "key_url_push_uploaded". "temp" is "1"
		// for a temporary customer and "0" otherwise.
		new HttpClient().post(pm.getConfigString("key_url_push_uploaded", ""), params, new HttpCallback());
	}

	private static void remind(Context context, String key, String type) {
		AppPreferences prefs = AppPreferences.getInstance();
		// The counter under the key goes up by one (2 becomes 3, an unset key becomes 1).
		// setPackage limits the broadcast to receivers in this app.
		prefs.putInt(key, prefs.getInt(key, 0) + 1);
		context.sendBroadcast(new Intent(ACTION_REMIND).setPackage(context.getPackageName())
				.putExtra("type", type));
	}

	private static void notifyHandler(int what, Object obj) {
		// With no registered handler, the message is dropped.
		if (registeredHandler != null) {
			registeredHandler.obtainMessage(what, obj).sendToTarget();
		}
	}

	private static String getApiKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Null when the app has no meta-data or no "api_key" entry.
			return info.metaData == null ? null : info.metaData.getString("api_key");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
