/*
 * Small static helpers for blank strings, joining paths, checking connectivity and making request
 * codes.
 */
package com.renlalio.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renlalio.common.platform.XmlUtil;

/**
 * 常用的小工具
 */
public class YfUtil {

	public static boolean stringIsEmpty(String str) {
		return XmlUtil.stringIsEmpty(str);
	}

	/** 目录与文件名之间只留一个 '/' */
	public static String appendFileName(String dir, String name) {
		if (stringIsEmpty(dir))
			return name;
		if (stringIsEmpty(name))
			return dir;
		// Every trailing slash of dir and every leading slash of name is removed, so "a//" and
		// "/b" give "a/b".
		while (dir.endsWith("/"))
			dir = dir.substring(0, dir.length() - 1);
		while (name.startsWith("/"))
			name = name.substring(1);
		return dir + "/" + name;
	}

	/** 有可用的网络连接 */
	public static boolean isValidNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network.
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 资源ID的低16位，可作为 startActivityForResult 的 requestCode */
	public static int shortForResID(int resId) {
		// Keeps only the low 16 bits, so 0x7f0a0012 gives 0x0012, which is 18.
		return resId & 0xffff;
	}
}
