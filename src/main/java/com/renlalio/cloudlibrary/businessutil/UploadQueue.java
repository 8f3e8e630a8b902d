/*
 * Walks the given files in order on the caller's thread, checking the optional condition before
 * each file so the caller can stop between files. Each file is read whole, trimmed and split into
 * lines, and the text is POSTed as a form. Renaming a sent file with an "_ud" suffix is what marks
 * it done, so whatever lists the files decides whether such a file is queued again.
 */
package com.renlalio.cloudlibrary.businessutil;

import com.renlalio.common.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the waiting text files (crash logs) one after another while the condition allows: a log
 * whose first two lines are the program's version and the system goes to the crash address, and
 * once the server answers SUCCESS it is renamed so it is not sent again; an empty log is deleted.
 */
public class UploadQueue {

	public interface UploadCondition {
		boolean canUpload();
	}

	private File[] files;
	private UploadCondition condition;

	public UploadQueue(File[] files) {
		this.files = files;
	}

	public void setUploadCondition(UploadCondition condition) {
		this.condition = condition;
	}

	/**
	 * Runs on the calling thread.
	 */
	public void start() {
		// A null array, which File.listFiles gives for an unreadable folder, makes this a no-op.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Without a condition, every file is tried.
			if (condition != null && !condition.canUpload()) {
				return;
			}
			try {
				String log = read(file);
				if (log.length() == 0) {
					file.delete();
					continue;
				}
				String[] lines = log.split("\n");
				// More than two lines are needed: version, system, and at least one more line; the
				// whole log is sent, including the first two lines. A log of exactly two lines is
				// never sent and is left in place.
				if (lines.length > 2 && send(lines[0], lines[1], log).contains("SUCCESS")) {
					// Only an answer containing SUCCESS marks the file, so a file that failed is
					// tried again on a later run.
					file.renameTo(new File(file.getAbsolutePath() + "_ud"));
				}
			} catch (IOException e) {
				// A failed read or send leaves the file as it is, and the loop moves on to the
				// next file.
				e.printStackTrace();
			}
		}
	}

	private static String send(String version, String system, String log) throws IOException {
		PreferenceManager pm = PreferenceManager.getInstance();
		// The user name comes from preferences and is empty when unset. Every field is URL-encoded
		// as UTF-8.
		String body = "u=" + URLEncoder.encode(pm.getString("userName", ""), "UTF-8")
				+ "&ver=" + URLEncoder.encode(version, "UTF-8")
				+ "&sys=" + URLEncoder.encode(system, "UTF-8")
				+ "&log=" + URLEncoder.encode(log, "UTF-8") + "&cb=0";
		// An empty or malformed configured URL throws MalformedURLException, which is an
		// IOException, so start logs it and goes on.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				pm.getConfigString("key_url_upload_crashes", "")).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// For HTTP error statuses, getInputStream throws IOException, so only a readable
			// response body is checked for SUCCESS.
			return new String(readAll(connection.getInputStream()), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static String read(File file) throws IOException {
		// Trimming makes a whitespace-only log count as empty, so start deletes it.
		return new String(readAll(new FileInputStream(file)), "UTF-8").trim();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// readAll always closes the stream it is given, even when a read fails.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
