/*
 * Decides whether a page or service is offered by reading boolean resources, so each build's
 * resource values set them without code changes. The TTS app id comes from a string resource in
 * the same way.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Context;

import com.renlalio.res.R;

/**
 * Which of the brand's pages and services this build offers (res/values/acore.xml).
 */
public class AccessUtils {

	/**
	 * The context's resources must contain every flag. A missing resource id throws
	 * Resources.NotFoundException, and nothing is cached between calls.
	 */
	private static boolean flag(Context context, int resId) {
		return context.getResources().getBoolean(resId);
	}

	public static String getTtsAppId(Context context) {
		// Returned as stored. Nothing here checks that it is filled in.
		return context.getString(R.string.KEY_BAIDUTTS_APPID);
	}

	public static boolean canShowMeasureReference(Context context) {
		return flag(context, R.bool.access_measure_reference);
	}

	public static boolean canShowGoutongbao(Context context) {
		return flag(context, R.bool.access_goutongbao);
	}

	public static boolean canShowMagazine(Context context) {
		return flag(context, R.bool.access_magazine);
	}

	public static boolean canShowMyWorks(Context context) {
		return flag(context, R.bool.access_my_works);
	}

	public static boolean canShowTeachingVideo(Context context) {
		return flag(context, R.bool.access_teaching_video);
	}

	public static boolean hasMessageCenterAccess(Context context) {
		return flag(context, R.bool.access_message_center);
	}

	public static boolean hasDesignIslandAccess(Context context) {
		return flag(context, R.bool.access_design_island);
	}

	public static boolean hasOrderManageAccess(Context context) {
		return flag(context, R.bool.access_order_manage);
	}
}
