/*
 * Reports whether location can be found by GPS or by the network provider; either one enabled is
 * enough.
 */
package com.renlalio.common.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Whether the phone may find where it is.
 */
public class LocationUtil {

	public static boolean isLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing LocationManager counts as disabled.
		return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}
}
