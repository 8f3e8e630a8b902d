/*
 * Wraps the same SharedPreferences as the PreferenceManager singleton, so reads and writes through
 * either object reach one store.
 */
package com.renlalio.common;

import android.content.SharedPreferences;

/**
 * The same settings store as PreferenceManager, under the name some screens use.
 */
public class AppPreferences extends PreferenceManager {

	private AppPreferences(SharedPreferences preferences) {
		super(preferences);
	}

	public static AppPreferences getInstance() {
		// Returns a new wrapper on each call. PreferenceManager.init must have run first, or
		// getInstance() returns null here.
		return new AppPreferences(PreferenceManager.getInstance().preferences);
	}
}
