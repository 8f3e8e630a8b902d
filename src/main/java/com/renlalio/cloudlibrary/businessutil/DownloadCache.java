/*
 * Decides whether a recorded download of the given version can be reused instead of downloading it
 * again.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Context;

import com.renlalio.common.utils.DownloadTask;

import java.io.File;
import java.util.Map;

/**
 * Tells whether an update package is already downloaded whole.
 */
public class DownloadCache {

	/**
	 * True when the record says the download of this version finished and the file at the path has
	 * the recorded length.
	 */
	public static boolean isDownloaded(Context context, Map<String, String> record, String path,
			String versionName) {
		// A missing record, a different VERSION_NAME, or a KEY_FINISHED value other than "1" means
		// the download is not reusable.
		if (record == null || versionName == null || !versionName.equals(record.get("VERSION_NAME"))
				|| !"1".equals(record.get(DownloadTask.KEY_FINISHED))) {
			return false;
		}
		String length = record.get(DownloadTask.KEY_LENGTH);
		File file = new File(path);
		// The file must also still exist with exactly the recorded length. For example, a record
		// of "2048" with a 1024-byte file gives false.
		return length != null && file.exists() && file.length() == Long.parseLong(length);
	}
}
