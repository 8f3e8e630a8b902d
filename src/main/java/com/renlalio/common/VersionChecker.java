/*
 * Does in the calling thread what AutoupdateChecker does in the background. It opens the address
 * with HttpURLConnection, parses the reply into an IDataContext, and copies the listed fields into
 * a Bundle as strings. isCurrentVersion then compares a fetched name with the installed
 * versionName.
 */
package com.renlalio.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renlalio.common.platform.DataContextFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the newest version's description from the update address, the same XML that
 * AutoupdateChecker reads: name, url, desc, isforce, size and class become the bundle's values.
 */
public class VersionChecker {

	/**
	 * Only these names are copied; absent ones are left out of the bundle rather than stored as
	 * null.
	 */
	private static final String[] FIELDS = {"name", "url", "desc", "isforce", "size", "class"};

	/**
	 * Blocks while it asks the server; null when the address can't be read or names no version.
	 */
	public static Bundle fetchVersionInfo(Context context, String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 10 s to connect and 15 s between reads, so a call can block for a long
			// time. Keep it off the main thread, where Android forbids network use.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			IDataContext dc;
			try {
				dc = DataContextFactory.newXmlDomDC(in);
			} finally {
				in.close();
			}
			// Same rule as AutoupdateChecker: a reply without name or url counts as no version.
			if (dc == null || dc.getChild("name") == null || dc.getChild("url") == null) {
				return null;
			}
			Bundle bundle = new Bundle();
			for (String field : FIELDS) {
				IDataContext child = dc.getChild(field);
				if (child != null) {
					bundle.putString(field, child.getValue(null));
				}
			}
			return bundle;
		} catch (Exception e) {
			// Every failure returns null, whether it is a network error, an HTTP error status
			// (getInputStream throws for those) or a parse error, so callers cannot tell them
			// apart.
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, success included, and frees the connection.
				connection.disconnect();
			}
		}
	}

	/**
	 * True when the installed program has this version name.
	 */
	public static boolean isCurrentVersion(Context context, String versionName) {
		try {
			// versionName must not be null, since equals is called on it; a missing package gives
			// false.
			return versionName.equals(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
