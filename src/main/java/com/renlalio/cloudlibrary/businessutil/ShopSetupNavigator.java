/*
 * Keeps the shop setting in step with logins. prepare blanks the stored shop name. navigate and
 * checkDeviceSetup show a long toast when AccountUtil says the account is not a customer shop.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;

/**
 * The shop of the account: cleared before a new login, and a reminder when the account has none.
 */
public class ShopSetupNavigator {

	/** A new login names its own shop; the last account's is forgotten. */
	public static void prepare(Context context) {
		PreferenceManager.getInstance().putString("shopName", "");
	}

	/** On the way to the homepage: reminds an account without a shop to set it up. */
	public static void navigate(Context context) {
		checkDeviceSetup(context);
	}

	public static void checkDeviceSetup(final Context context) {
		if (!AccountUtil.isCustomerShop()) {
			// Posting to the main looper lets the toast be raised from any calling thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.common_shop_not_set, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
