/*
 * Holds only string constants, each equal to its own name, used as the keys under which addresses
 * and templates are saved and read. Both the writer and the readers go through these constants. A
 * changed value would therefore stop finding settings already stored under the old key. The key
 * names in this list are read as they stand; none is derived from another.
 */
package com.renlalio.cloudlibrary;

/**
 * Keys of program A's settings (PreferenceManager). BusinessConfig stores the brand's addresses
 * and templates under them; the templates are filled with String.format.
 */
public class AppConstants {

	public static final String MOBILE_API_URL = "MOBILE_API_URL";
	public static final String KEY_ORDER_URL = "KEY_ORDER_URL";
	public static final String KEY_URL_ORDER_COMMENT = "KEY_URL_ORDER_COMMENT";
	public static final String KEY_CUSTOMER_INFO_URL = "KEY_CUSTOMER_INFO_URL";
	/**
	 * The stored key is exactly this camel-case string, unlike the upper-case keys around it.
	 */
	public static final String keyCustomerDataUrl = "keyCustomerDataUrl";
	public static final String KEY_PHOTO_UPLOAD_URL = "KEY_PHOTO_UPLOAD_URL";
	public static final String KEY_XML_UPLOAD_URL = "KEY_XML_UPLOAD_URL";
	public static final String KEY_PLAN_UPLOAD_URL = "KEY_PLAN_UPLOAD_URL";
	public static final String KEY_SCALE_REGISTER_URL = "KEY_SCALE_REGISTER_URL";
	public static final String KEY_URL_MEASURE_REFERENCE = "KEY_URL_MEASURE_REFERENCE";
	public static final String DELETE_SINGLE_PHOTO = "DELETE_SINGLE_PHOTO";
	public static final String DELETE_SINGLE_PARAM = "DELETE_SINGLE_PARAM";
	public static final String DELETE_MULTIPLE_PHOTO = "DELETE_MULTIPLE_PHOTO";
	public static final String DELETE_MULTIPLE_PARAM = "DELETE_MULTIPLE_PARAM";
	public static final String DELETE_PHOTO_QUERY = "DELETE_PHOTO_QUERY";
	public static final String ROOM_DELETE_CHECK_URL = "ROOM_DELETE_CHECK_URL";
	public static final String ROOM_DELETE_CHECK_QUERY = "ROOM_DELETE_CHECK_QUERY";
	public static final String DESIGN_ISLAND_URL = "DESIGN_ISLAND_URL";
	public static final String FEEDBACK_URL = "FEEDBACK_URL";
	public static final String HELP_URL_KEY = "HELP_URL_KEY";
	public static final String KEY_CUSTOMER_LIST_URL = "KEY_CUSTOMER_LIST_URL";
	public static final String KEY_CUSTOMER_UPLOAD_URL = "KEY_CUSTOMER_UPLOAD_URL";
}
