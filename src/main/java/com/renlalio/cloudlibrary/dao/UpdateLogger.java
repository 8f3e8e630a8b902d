/*
 * Keeps the state of an update package download in a download.properties file in the package's
 * folder. It also posts that state, with the user name and brand, to the configured update-log
 * address. A record is a plain string map: createParams starts one with the brand, callers add
 * their own keys, saveRecord and readRecord move it to and from disk, and report sends it.
 */
package com.renlalio.cloudlibrary.dao;

import com.renlalio.common.PreferenceManager;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.async.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The record of an update package's download (kept beside the package, so a later run can resume
 * or reuse it) and the reports of update downloads sent to the server.
 */
public class UpdateLogger {

	private static final String RECORD = "download.properties";

	/**
	 * A new record for a download of the brand's package.
	 */
	public static Map<String, String> createParams(String brandCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("BRAND", brandCode);
		return params;
	}

	/**
	 * Sends the record of a download (its start, end or failure) to the server.
	 */
	public static void report(Map<String, String> params, String brandCode) {
		PreferenceManager pm = PreferenceManager.getInstance();
		RequestParams request = new RequestParams();
		request.put("n", pm.getString("userName", ""));
		request.put("brand", brandCode);
		synchronized (params) { // a download's thread may still be writing its state
			for (Map.Entry<String, String> entry : params.entrySet()) {
				request.put(entry.getKey(), entry.getValue());
			}
		}
		// Nothing here waits for or reads the reply. When key_url_update_log is unset, the address
		// passed is an empty string.
		new HttpClient().post(pm.getConfigString("key_url_update_log", ""), request, new HttpCallback());
	}

	/**
	 * The record kept in the folder; empty when there is none.
	 */
	public static Map<String, String> readRecord(String dir) {
		Map<String, String> record = new HashMap<String, String>();
		Properties properties = new Properties();
		// A missing or unreadable file, or a load that fails midway, gives an empty map and never
		// a partial one.
		try {
			FileInputStream in = new FileInputStream(new File(dir, RECORD));
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return record;
		}
		for (String name : properties.stringPropertyNames()) {
			record.put(name, properties.getProperty(name));
		}
		return record;
	}

	public static void saveRecord(Map<String, String> record, String dir) {
		Properties properties = new Properties();
		for (Map.Entry<String, String> entry : record.entrySet()) {
			// Properties cannot hold null, so keys with null values are left out of the file and
			// are missing when readRecord reads it back.
			if (entry.getValue() != null) {
				properties.setProperty(entry.getKey(), entry.getValue());
			}
		}
		try {
			// The folder is created first so a record can be written before anything else is in
			// it; write failures are printed and otherwise ignored.
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, RECORD));
			try {
				properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
