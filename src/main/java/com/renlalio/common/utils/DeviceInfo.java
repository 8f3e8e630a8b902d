/*
 * Static reads of package, build, display, memory and storage facts, plus intents for installing
 * an APK and writing an SMS. Each call asks the system afresh and caches nothing. The storage
 * calls rely on FunctionLibrary and the external storage directory.
 */
package com.renlalio.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;

/**
 * Facts about the phone and the app on it, and the few phone actions the screens hand on.
 */
public class DeviceInfo {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty name rather than an exception.
			return "";
		}
	}

	/** The root of the SD card, or null when none is mounted. */
	public static String getSdCardPath() {
		return FunctionLibrary.isSdcardUseful() ? FunctionLibrary.getSdcardPath() : null;
	}

	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(getFileUri(context, apkPath), "application/vnd.android.package-archive");
		// This flag is needed when context is not an Activity, since starting an Activity from any
		// other context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The phone's memory in MB. */
	public static long getTotalMemory(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		// Integer division floors, so 1610612735 bytes gives 1535.
		return info.totalMem / (1024 * 1024);
	}

	/** Maker, model and system version, for feedback. */
	public static String getDeviceInfo(Context context) {
		// Gives maker, model, "Android", the release and the app's version name, separated by
		// single spaces; an empty version name leaves a trailing space.
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " "
				+ getVersionName(context);
	}

	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int dpToPx(Context context, float dp) {
		// applyDimension scales by density and the cast truncates, so 15dp at density 1.5 is 22.5,
		// which gives 22.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
	}

	public static int dpToPx(Context context, int dp) {
		return dpToPx(context, (float) dp);
	}

	/** The id that tells this phone from others. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing id becomes an empty string, so callers never get null here.
		return id == null ? "" : id;
	}

	public static String getDeviceSn(Context context) {
		return getDeviceId(context);
	}

	/** The phone's model, as the help pages name it. */
	public static String getPhoneTypeCode(Context context) {
		return Build.MODEL;
	}

	/** Opens the phone's SMS page with the number and the text filled in. */
	public static void sendSms(Context context, String phone, String message) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", message);
		context.startActivity(intent);
	}

	/** The free room on the SD card in MB. */
	public static long getAvailableSizeMb(Context context) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Counts the bytes free to apps on that volume, floored to whole megabytes.
		return stat.getAvailableBytes() / (1024 * 1024);
	}

	public static Uri getFileUri(Context context, String path) {
		return Uri.fromFile(new File(path));
	}
}
