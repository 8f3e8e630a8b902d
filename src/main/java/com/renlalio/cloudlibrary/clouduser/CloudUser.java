/*
 * Keeps the backend login, the account fields and the push ids in a private SharedPreferences file
 * named CloudUser. After every change, all seven keys are copied into the shared PreferenceManager
 * settings, so both stores hold the same values. init must run first: every other method uses the
 * store it opens and would throw NullPointerException without it.
 */
package com.renlalio.cloudlibrary.clouduser;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renlalio.common.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The user logged in to the brand's backend. It keeps the account in its own store, so it is known
 * before the settings are ready, and copies it into the settings that the screens read: userName
 * (the account id), usernm (the name), userBrand, userToken and shopName.
 */
public class CloudUser {

	private SharedPreferences store;

	public void init(Context context) {
		store = context.getSharedPreferences("CloudUser", Context.MODE_PRIVATE);
	}

	public boolean isLoggedIn() {
		// Logged in means a non-empty token; an empty string and a missing key count the same.
		return !TextUtils.isEmpty(store.getString("userToken", ""));
	}

	/**
	 * Takes the login page's answer, "cid=ID&nm=NAME&tk=TOKEN&brd=BRAND[&shop=SHOP]" (values
	 * URL-encoded). Without a token the login failed and nothing changes.
	 */
	public boolean login(String answer) {
		Map<String, String> values = parse(answer);
		String token = values.get("tk");
		if (TextUtils.isEmpty(token)) {
			return false;
		}
		// Any field missing from the answer is stored as an empty string. commit writes
		// synchronously, so copyToSettings then reads the new values.
		store.edit().putString("userName", value(values, "cid"))
				.putString("usernm", value(values, "nm"))
				.putString("userBrand", value(values, "brd"))
				.putString("userToken", token)
				.putString("shopName", value(values, "shop"))
				.commit();
		copyToSettings();
		return true;
	}

	/** Forgets the token; the account's name stays for an offline start. */
	public void logout() {
		// Only the token is blanked; copyToSettings still runs, so the settings' userToken also
		// becomes empty.
		store.edit().putString("userToken", "").commit();
		copyToSettings();
	}

	/** The push service's ids for this phone. */
	public void savePushBinding(String userId, String channelId) {
		store.edit().putString("notiUserID", userId).putString("notiUserChannel", channelId).commit();
		copyToSettings();
	}

	private void copyToSettings() {
		PreferenceManager pm = PreferenceManager.getInstance();
		// The push ids are copied as well, so a login also refreshes them in the settings; a key
		// that was never saved is copied as an empty string.
		String[] keys = {"userName", "usernm", "userBrand", "userToken", "shopName", "notiUserID", "notiUserChannel"};
		for (String key : keys) {
			pm.putString(key, store.getString(key, ""));
		}
	}

	private static String value(Map<String, String> values, String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	private static Map<String, String> parse(String answer) {
		Map<String, String> values = new HashMap<String, String>();
		if (answer == null) {
			return values;
		}
		// Example: "cid=7&tk=a%20b&x" gives {cid=7, tk="a b"}. "x" has no '=' and is skipped, as
		// is any pair starting with '='. Only the first '=' splits a pair, so "=" characters
		// inside a value are kept. A repeated key keeps its last value.
		for (String pair : answer.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return values;
	}
}
