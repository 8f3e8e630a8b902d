/*
 * Reads the build's brand settings from resources: brand code, intro page count, room type lists
 * and feature flags, plus a download path built from the brand code. getBrand prefers the
 * userBrand preference saved for a logged-in user. Room type lookups need room_types and
 * room_type_codes to be parallel arrays in the same order, since they are matched by index.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Context;

import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.FunctionLibrary;
import com.renlalio.res.R;

import java.io.File;

/**
 * The brand's build: its code, its intro pages, its room types and the features it has
 * (res/values/acore.xml).
 */
public class BrandUtils {

	/**
	 * A missing flag resource throws Resources.NotFoundException. Every call reads the resource
	 * again.
	 */
	private static boolean flag(Context context, int resId) {
		return context.getResources().getBoolean(resId);
	}

	/** The brand this build is made for. */
	public static String getBrandCode(Context context) {
		return context.getString(R.string.BRAND_ID);
	}

	/** The logged-in user's brand, or the build's when no user has logged in. */
	public static String getBrand(Context context) {
		// The build's code is only the default, used while the preference is unset.
		return PreferenceManager.getInstance().getString("userBrand", getBrandCode(context));
	}

	public static String getIntroducePageCount(Context context) {
		// Stored as an integer resource but returned as text.
		return String.valueOf(context.getResources().getInteger(R.integer.introduce_page_count));
	}

	/** Where the app's updates are downloaded. */
	public static String getDownloadDir(Context context) {
		// For example, brand code X gives the sdcard path, then /X/download.
		return FunctionLibrary.getSdcardPath() + File.separator + getBrandCode(context) + File.separator + "download";
	}

	/** The name of a room type code ("65", "66", ... of room_type_codes); null for an unknown code. */
	public static String getRoomTypeName(Context context, String code) {
		String[] names = context.getResources().getStringArray(R.array.room_types);
		String[] codes = context.getResources().getStringArray(R.array.room_type_codes);
		// Exact, case-sensitive match by index. For example, the code at position 1 of
		// room_type_codes gives position 1 of room_types. A null code matches nothing and returns
		// null.
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(code)) {
				return names[i];
			}
		}
		return null;
	}

	/** The code of a room type name; an unknown name is the code of the last type (other). */
	public static String getRoomTypeCode(Context context, String name) {
		String[] names = context.getResources().getStringArray(R.array.room_types);
		String[] codes = context.getResources().getStringArray(R.array.room_type_codes);
		for (int i = 0; i < names.length; i++) {
			// A null name matches nothing and falls through to the last code.
			if (names[i].equals(name)) {
				return codes[i];
			}
		}
		// room_type_codes must not be empty, because its last entry is the fallback for any
		// unmatched name.
		return codes[codes.length - 1];
	}

	public static boolean isUploadMode(Context context) {
		return flag(context, R.bool.brand_upload_mode);
	}

	public static boolean isUploadCustomerMode(Context context) {
		return flag(context, R.bool.brand_upload_customer_mode);
	}

	public static boolean isLckEnabled(Context context) {
		return flag(context, R.bool.brand_lck);
	}

	public static boolean isAutoMeasureEnabled(Context context) {
		return flag(context, R.bool.brand_auto_measure);
	}

	public static boolean isSendToPcEnabled(Context context) {
		return flag(context, R.bool.brand_send_to_pc);
	}

	public static boolean isSendToWeixinEnabled(Context context) {
		return flag(context, R.bool.brand_send_to_weixin);
	}

	public static boolean isGtbEnabled(Context context) {
		return flag(context, R.bool.brand_gtb);
	}

	public static boolean isCustomerNeedEnabled(Context context) {
		return flag(context, R.bool.brand_customer_need);
	}

	public static boolean isDataBackupEnabled(Context context) {
		return flag(context, R.bool.brand_data_backup);
	}

	public static boolean isMeasureRegisterEnabled(Context context) {
		return flag(context, R.bool.brand_measure_register);
	}

	public static boolean isBluetoothEnabled(Context context) {
		return flag(context, R.bool.brand_bluetooth);
	}

	public static boolean isMergeCustomerEnabled(Context context) {
		return flag(context, R.bool.brand_merge_customer);
	}

	public static boolean isOneKeyUploadEnabled(Context context) {
		return flag(context, R.bool.brand_one_key_upload);
	}

	public static boolean isCaseShowEnabled(Context context) {
		return flag(context, R.bool.brand_case_show);
	}

	public static boolean isSupportSensor(Context context) {
		return flag(context, R.bool.brand_sensor);
	}

	public static boolean isShowMeasureTip(Context context) {
		return flag(context, R.bool.brand_measure_tip);
	}
}
