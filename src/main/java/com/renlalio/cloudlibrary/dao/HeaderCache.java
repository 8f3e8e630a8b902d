/*
 * Hands out storage paths for the head image, the magazine folder and downloads, all taken from
 * StoragePaths. Only the magazine unpack path touches the disk: it wipes the magazine folder and
 * creates it again.
 */
package com.renlalio.cloudlibrary.dao;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Where the user's head image and the downloaded magazine are kept.
 */
public class HeaderCache {

	public static String getHeadImagePath() {
		return StoragePaths.getHeadPath();
	}

	/**
	 * The folder the magazine's pages live in once installed.
	 */
	public static String getMagazineDir(Context context) {
		return StoragePaths.getMagazineCachePath(context);
	}

	/**
	 * The magazine folder, made empty for a new install.
	 */
	public static String getMagazineUnzipDir(Context context) throws IOException {
		File dir = new File(getMagazineDir(context));
		deleteAll(dir);
		// A false result from mkdirs becomes an IOException, so a caller never gets back a folder
		// that was not created.
		if (!dir.mkdirs()) {
			throw new IOException("cannot make " + dir);
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The file a download from the address is written to, in the cache folder.
	 */
	public static String getDownloadPath(String url, Context context) {
		return StoragePaths.getDownloadPath(url, StoragePaths.getCacheDir());
	}

	/**
	 * Deletes depth-first because File.delete does not remove a folder that still holds entries.
	 * For a plain file, listFiles returns null, so only the file itself is deleted.
	 */
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}
}
