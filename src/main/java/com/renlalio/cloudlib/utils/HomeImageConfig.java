/*
 * Reports where external storage is and whether the home page's recommended images are already
 * listed locally, judged by the current user's recommend list.
 */
package com.renlalio.cloudlib.utils;

import android.os.Environment;

import java.util.List;

/**
 * 首页推荐图片的存储位置与缓存状态
 */
public class HomeImageConfig {

	/** 存储卡根目录 */
	public static String getSDRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 本地已保存推荐图片列表时为真，首页从本地读取，否则向服务器请求 */
	public static boolean isCachedImage() {
		List<String> images = FileUtil.getRecommendList();
		return images != null && images.size() > 0;
	}
}
