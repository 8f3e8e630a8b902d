/*
 * Keeps one process-wide store over the app's default preferences. init must run before
 * instance(), which returns null until then, and a second init replaces the instance.
 */
package com.renlalio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 程序的配置项: 保存在应用的默认 SharedPreferences 里（Global.putConfig 也写在那里）
 */
public class YFConfig {

	private static YFConfig instance_ = null;

	private SharedPreferences prefs_;

	private YFConfig(Context context) {
		// Taking the application context keeps the static instance from holding on to the caller's
		// Activity.
		prefs_ = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/** 由 Application 在启动时调用一次 */
	public static synchronized void init(Context context) {
		instance_ = new YFConfig(context);
	}

	public static YFConfig instance() {
		return instance_;
	}

	public String get(String key, String def) {
		return getString(key, def);
	}

	public String getString(String key, String def) {
		return prefs_.getString(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs_.getBoolean(key, def);
	}

	public int getInt(String key, int def) {
		return prefs_.getInt(key, def);
	}

	public void put(String key, String value) {
		putString(key, value);
	}

	public void putString(String key, String value) {
		// commit writes before it returns, so each put blocks the calling thread and the next get
		// already sees the value.
		prefs_.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		prefs_.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		prefs_.edit().putInt(key, value).commit();
	}
}
