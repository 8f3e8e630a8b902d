/*
 * Stores the download task's state map in a private SharedPreferences file, restores it on the
 * next run, and checks whether the finished file is still whole. isMagazineReady checks separately
 * for the magazine's installed index.html.
 */
package com.renlalio.cloudlibrary.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlalio.common.utils.DownloadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the state of the magazine download between runs, so a stopped download goes on where it
 * stopped, and tells whether the magazine is there.
 */
public class DownloadStateStore {

	private static final String PREFS = "magazine_download";

	public static Map<String, String> loadState(Context context) {
		Map<String, String> state = new HashMap<String, String>();
		// Every stored value is turned into text with String.valueOf, so non-string entries come
		// back as strings.
		for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
			state.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return state;
	}

	public static void saveState(Map<String, String> state, Context context) {
		// clear runs first, so keys missing from the new map are removed. apply writes in the
		// background.
		SharedPreferences.Editor editor = prefs(context).edit().clear();
		for (Map.Entry<String, String> entry : state.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.apply();
	}

	/**
	 * True when the state says the download is complete and the whole file is still there.
	 */
	public static boolean isDownloaded(Map<String, String> state) {
		String path = state.get(DownloadTask.KEY_PATH);
		String length = state.get(DownloadTask.KEY_LENGTH);
		// Example: finished "1", a length of "2048" and a 2048-byte file give true. A missing file
		// has length 0 and fails the check. A non-numeric length throws NumberFormatException.
		return "1".equals(state.get(DownloadTask.KEY_FINISHED)) && path != null && length != null
				&& new File(path).length() == Long.parseLong(length);
	}

	/**
	 * True once the magazine's pages are installed.
	 */
	public static boolean isMagazineReady(Context context) {
		// Installed means index.html exists in the directory that HeaderCache.getMagazineDir gives
		// for this context.
		return new File(HeaderCache.getMagazineDir(context), "index.html").exists();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
