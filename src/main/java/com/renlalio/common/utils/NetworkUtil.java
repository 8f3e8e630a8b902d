/*
 * Reads the active network from ConnectivityManager and answers yes-or-no questions about it.
 * Every check is false when there is no manager or no active network.
 */
package com.renlalio.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the phone's network.
 */
public class NetworkUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/** A network is there and connected. */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Unlike isNetworkAvailable, this asks whether a connection is possible, so it can be true
		// while the network is still connecting.
		return info != null && info.isAvailable();
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A connected mobile network gives false; only an active Wi-Fi connection counts.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
