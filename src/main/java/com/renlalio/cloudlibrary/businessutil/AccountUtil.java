/*
 * Sends every expired-session case down one path: show a toast, clear the token through CloudUser,
 * then open LoginActivity. UI work is posted to a main-looper handler, so it runs after the
 * current call returns and in posting order. Shop checks read the stored shopName preference, and
 * login state comes from the application's CloudUser.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renlalio.cloudlibrary.YfApplication;
import com.renlalio.cloudlibrary.activity.LoginActivity;
import com.renlalio.cloudlibrary.clouduser.CloudUser;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.FileSizeFormatter;
import com.renlalio.res.R;

/**
 * The account's flow: logging in and out, and what follows when the backend rejects the token.
 * Any thread may call these; screens are opened and toasts shown on the main thread.
 */
public class AccountUtil {

	/**
	 * One main-looper handler shared by all calls, so posted toasts and screens run in the order
	 * they were posted.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private static CloudUser user() {
		return YfApplication.getInstance().getCloudUser();
	}

	/**
	 * Opens the login page. An activity gets its answer in onActivityResult under the request code
	 * FileSizeFormatter.toRequestCode(R.string.common_login); from elsewhere it opens in a new task.
	 */
	public static void startLogin(final Context context) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, LoginActivity.class);
				// Only an Activity can receive the login result. Any other context, such as the
				// application, must add FLAG_ACTIVITY_NEW_TASK to start an activity.
				if (context instanceof Activity) {
					((Activity) context).startActivityForResult(intent,
							FileSizeFormatter.toRequestCode(R.string.common_login));
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
	}

	private static void toast(final Context context, final int resId) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Forgets the user's token and opens the login page. */
	public static void logout(Context context) {
		// The token is cleared at once on the calling thread, before the posted login screen
		// opens.
		user().logout();
		startLogin(context);
	}

	public static void relogin(Context context) {
		// Posted before logout posts the login screen, so the toast is queued first.
		toast(context, R.string.common_login_expired);
		logout(context);
	}

	/**
	 * This and the handlers below behave exactly like relogin.
	 */
	public static void onTokenInvalid(Context context) {
		relogin(context);
	}

	public static void handleAuthError(Context context) {
		relogin(context);
	}

	public static void handleUnauthorized(Context context) {
		relogin(context);
	}

	public static void handleInvalidToken(Context context) {
		relogin(context);
	}

	public static void onSessionReset(Context context) {
		relogin(context);
	}

	public static void onSessionError(Context context) {
		relogin(context);
	}

	public static void showRequestFailed(Context context) {
		toast(context, R.string.common_request_failed);
	}

	/** The account belongs to a shop (the login page named one). */
	public static boolean isCustomerShop() {
		// A missing key reads as empty and counts as no shop. Any non-empty name counts as a shop.
		return !"".equals(PreferenceManager.getInstance().getString("shopName", ""));
	}

	/** A shop's account opens the homepage on its second page and uploads every customer. */
	public static boolean shouldOpenSecondPage() {
		return isCustomerShop();
	}

	/** Without a token (an offline start) the phone's devices are not offered. */
	public static boolean isRestricted() {
		return !user().isLoggedIn();
	}

	/** True for a shop's account; otherwise the user is told that the account has no shop. */
	public static boolean checkShop(Context context) {
		if (isCustomerShop()) {
			return true;
		}
		toast(context, R.string.common_no_shop);
		return false;
	}

	/** A web login is complete when the page logged a shop's account in. */
	public static boolean completeWebLogin(Context context) {
		// Order matters: checkShop, and its toast, run only when the user is logged in.
		return user().isLoggedIn() && checkShop(context);
	}
}
