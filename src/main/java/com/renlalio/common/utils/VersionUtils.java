/*
 * Hands the version name lookup straight to DeviceInfo, adding nothing of its own.
 */
package com.renlalio.common.utils;

import android.content.Context;

/**
 * The app's version, as the "me" page shows it.
 */
public class VersionUtils {

	public static String getVersionName(Context context) {
		return DeviceInfo.getVersionName(context);
	}
}
