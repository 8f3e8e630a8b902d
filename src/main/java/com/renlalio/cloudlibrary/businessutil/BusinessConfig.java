/*
 * Copies the brand's backend addresses, query templates and the web-login flag from string
 * resources into the shared PreferenceManager, so other code can read them by key instead of from
 * resources. The string keys written here are the ones that getConfigString is asked for
 * elsewhere, such as key_url_head in HeadTask, key_url_app_version in BusinessUtils and
 * KEY_CUSTOMER_UPLOAD_URL in CustomerUploadUtil. init has to run before those readers, or they get
 * their empty-string defaults. Each call overwrites the stored values, so a changed resource takes
 * effect at the next start.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Context;

import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;

/**
 * Stores the brand's settings from the bundled resources at each start: the backend's addresses
 * and templates (AppConstants keys) and whether the login is a web login.
 */
public class BusinessConfig {

	public static void init(Context context) {
		PreferenceManager pm = PreferenceManager.getInstance();
		// Boolean.parseBoolean is true only for "true" in any letter case; any other resource
		// text, including an empty one, stores false.
		pm.putBoolean("WEB_LOGIN", Boolean.parseBoolean(context.getString(R.string.WEB_LOGIN)));
		// Keys taken from AppConstants and the literal "key_url_..." keys below must stay spelled
		// exactly as their readers spell them. A mismatch is not reported; the reader just gets
		// its default.
		pm.putString(AppConstants.MOBILE_API_URL, context.getString(R.string.MOBILE_API_URL));
		pm.putString(AppConstants.KEY_ORDER_URL, context.getString(R.string.KEY_ORDER_URL));
		pm.putString(AppConstants.KEY_URL_ORDER_COMMENT, context.getString(R.string.KEY_URL_ORDER_COMMENT));
		pm.putString(AppConstants.KEY_CUSTOMER_INFO_URL, context.getString(R.string.KEY_CUSTOMER_INFO_URL));
		pm.putString(AppConstants.keyCustomerDataUrl, context.getString(R.string.keyCustomerDataUrl));
		pm.putString(AppConstants.KEY_PHOTO_UPLOAD_URL, context.getString(R.string.KEY_PHOTO_UPLOAD_URL));
		pm.putString(AppConstants.KEY_XML_UPLOAD_URL, context.getString(R.string.KEY_XML_UPLOAD_URL));
		pm.putString(AppConstants.KEY_PLAN_UPLOAD_URL, context.getString(R.string.KEY_PLAN_UPLOAD_URL));
		pm.putString(AppConstants.KEY_SCALE_REGISTER_URL, context.getString(R.string.KEY_SCALE_REGISTER_URL));
		pm.putString(AppConstants.KEY_URL_MEASURE_REFERENCE, context.getString(R.string.KEY_URL_MEASURE_REFERENCE));
		pm.putString(AppConstants.DELETE_SINGLE_PHOTO, context.getString(R.string.DELETE_SINGLE_PHOTO));
		pm.putString(AppConstants.DELETE_SINGLE_PARAM, context.getString(R.string.DELETE_SINGLE_PARAM));
		pm.putString(AppConstants.DELETE_MULTIPLE_PHOTO, context.getString(R.string.DELETE_MULTIPLE_PHOTO));
		pm.putString(AppConstants.DELETE_MULTIPLE_PARAM, context.getString(R.string.DELETE_MULTIPLE_PARAM));
		pm.putString(AppConstants.DELETE_PHOTO_QUERY, context.getString(R.string.DELETE_PHOTO_QUERY));
		pm.putString(AppConstants.ROOM_DELETE_CHECK_URL, context.getString(R.string.ROOM_DELETE_CHECK_URL));
		pm.putString(AppConstants.ROOM_DELETE_CHECK_QUERY, context.getString(R.string.ROOM_DELETE_CHECK_QUERY));
		pm.putString(AppConstants.DESIGN_ISLAND_URL, context.getString(R.string.DESIGN_ISLAND_URL));
		pm.putString(AppConstants.FEEDBACK_URL, context.getString(R.string.FEEDBACK_URL));
		pm.putString(AppConstants.HELP_URL_KEY, context.getString(R.string.HELP_URL_KEY));
		pm.putString(AppConstants.KEY_CUSTOMER_LIST_URL, context.getString(R.string.KEY_CUSTOMER_LIST_URL));
		pm.putString(AppConstants.KEY_CUSTOMER_UPLOAD_URL, context.getString(R.string.KEY_CUSTOMER_UPLOAD_URL));
		// These literal keys map differently named resources (A_URL_*, url_app) onto the names the
		// readers use, so the resource names and the preference keys do not have to match.
		pm.putString("key_url_customer_info", context.getString(R.string.A_URL_CUSTOMER_INFO));
		pm.putString("key_url_match", context.getString(R.string.A_URL_MATCH));
		pm.putString("key_url_cloudplan", context.getString(R.string.A_URL_CLOUDPLAN));
		pm.putString("key_url_arrange", context.getString(R.string.A_URL_ARRANGE));
		pm.putString("key_url_magazine", context.getString(R.string.A_URL_MAGAZINE));
		pm.putString("key_url_head", context.getString(R.string.A_URL_HEAD));
		pm.putString("key_url_update_log", context.getString(R.string.A_URL_UPDATE_LOG));
		pm.putString("key_url_push_uploaded", context.getString(R.string.A_URL_PUSH_UPLOADED));
		pm.putString("key_url_upload_crashes", context.getString(R.string.key_url_upload_crashs));
		pm.putString("key_url_app_version", context.getString(R.string.url_app));
	}
}
