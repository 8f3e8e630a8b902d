/*
 * Holds one SharedPreferences object for the whole process. init builds the singleton from the
 * application context, and every getter and setter goes straight to that store. Writes use commit,
 * which is synchronous and returns only after the value is written, so each put blocks its thread
 * briefly. The config getters are one lookup under several names.
 */
package com.renlalio.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and the user's state, kept in the default SharedPreferences (the store that
 * YFConfig also reads). init(Context) runs once in the Application before getInstance() is used.
 */
public class PreferenceManager {

	private static PreferenceManager instance;

	protected final SharedPreferences preferences;

	protected PreferenceManager(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static void init(Context context) {
		// The application context is used so the store does not hold on to an activity. Calling
		// init again replaces the instance but reads the same default store.
		instance = new PreferenceManager(android.preference.PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext()));
	}

	public static PreferenceManager getInstance() {
		// Null until init has run.
		return instance;
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// The success result of commit is discarded.
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	/** An address or other configured value; BusinessConfig stores them under their AppConstants key. */
	public String getConfigString(String key, String defValue) {
		// Config values share the settings store, so a config key and a user setting with the same
		// name are one value.
		return getString(key, defValue);
	}

	public String getConfig(String key, String defValue) {
		return getConfigString(key, defValue);
	}

	public String getConfigValue(String key, String defValue) {
		return getConfigString(key, defValue);
	}

	public String getUrl(String key, String defValue) {
		return getConfigString(key, defValue);
	}
}
