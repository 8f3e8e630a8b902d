/*
 * String constants used as lookup keys into the app's configuration; for example OrderAttachment
 * passes KEY_URL_ATTACHE to YFConfig.get and formats the result. Code refers to them by constant
 * name, but the lookup uses the string value, so changing a value changes which stored entry is
 * read even when the name stays the same. The values do not follow one pattern: the first three
 * are upper case without a prefix, and the rest are lower case and begin with key_url_. Where a
 * constant name and its value are spelled differently, searches for the stored key must use the
 * value.
 */
package com.renlalio.cloudlib;

/**
 * 配置项的键: Global.initConfig 以同名（小写）的字符串资源填写它们
 */
public class Key {

	/**
	 * Upper case values; for the two KEY_ constants the value is the name without its KEY_ prefix.
	 */
	public static final String BRAND_ID = "BRAND_ID";
	public static final String KEY_CONFIG_VERSION = "CONFIG_VERSION";
	public static final String KEY_USER_TEMP_LOGIN = "USER_TEMP_LOGIN";

	/**
	 * From here on each value is the lower case name, but spelling can differ from the constant
	 * name, so match on the value when looking for the stored entry.
	 */
	public static final String KEY_URL_UPLOAD_CRASHES = "key_url_upload_crashs";
	public static final String KEY_URL_REQUEST_HEAD = "key_url_requst_head";
	public static final String KEY_URL_ADDTEMP_YF = "key_url_addtemp_yf";
	public static final String KEY_URL_APPLY_PRIVATE = "key_url_apply_private";
	public static final String KEY_URL_APPLY_PRIVATE_PAR = "key_url_apply_private_par";
	public static final String KEY_URL_ASYNC = "key_url_async";
	/**
	 * OrderAttachment uses this value as a String.format pattern, passing the order code first and
	 * the attachment fid second.
	 */
	public static final String KEY_URL_ATTACHE = "key_url_attache";
	public static final String KEY_URL_BACKEN_REFRESH = "key_url_backen_refresh";
	public static final String KEY_URL_CUSTOMER = "key_url_customer";
	public static final String KEY_URL_DELETERESRC = "key_url_deleteresrc";
	public static final String KEY_URL_DELETERESRC_PAR = "key_url_deleteresrc_par";
	public static final String KEY_URL_DELETERESRCBAT = "key_url_deleteresrcbat";
	public static final String KEY_URL_DELETERESRCBAT_PAR = "key_url_deleteresrcbat_par";
	public static final String KEY_URL_FEEDBACK = "key_url_feedback";
	public static final String KEY_URL_GOOD = "key_url_good";
	public static final String KEY_URL_HELP = "key_url_help";
	public static final String KEY_URL_HOME_TRIBE_ACTIVITY = "key_url_home_tribe_activity";
	public static final String KEY_URL_JIFEN = "key_url_jifen";
	public static final String KEY_URL_LCCK = "key_url_lcck";
	public static final String KEY_URL_LCDJ = "key_url_lcdj";
	public static final String KEY_URL_ORDER = "key_url_order";
	public static final String KEY_URL_ORDER_COMMENT = "key_url_order_comment";
	public static final String KEY_URL_PUSH_ME_CUSTOMER = "key_url_push_me_customer";
	public static final String KEY_URL_QRCODE = "key_url_qrcode";
	public static final String KEY_URL_RECOMMEND_DETAIL = "key_url_recommend_detail";
	public static final String KEY_URL_RECOMMEND_GALLERY = "key_url_recommend_gallery";
	public static final String KEY_URL_RECOMMEND_GALLERY_PAR = "key_url_recommend_gallery_par";
	public static final String KEY_URL_REQDELETEROOM = "key_url_reqdeleteroom";
	public static final String KEY_URL_REQDELETEROOM_PAR = "key_url_reqdeleteroom_par";
	public static final String KEY_URL_SHARE1 = "key_url_share1";
	public static final String KEY_URL_SJSXY = "key_url_sjsxy";
	public static final String KEY_URL_UPLOAD_CUSTOMER = "key_url_upload_customer";
	public static final String KEY_URL_UPLOAD_HEAD = "key_url_upload_head";
	public static final String KEY_URL_UPLOAD_IMAGE = "key_url_upload_image";
	public static final String KEY_URL_UPLOAD_IMAGE2 = "key_url_upload_image2";
	public static final String KEY_URL_UPLOAD_ROOM_LABEL = "key_url_upload_room_label";
	public static final String KEY_URL_UPLOAD_XTD = "key_url_upload_xtd";
	public static final String KEY_URL_WDZP = "key_url_wdzp";
	public static final String KEY_URL_XIAOGUO = "key_url_xiaoguo";
}
