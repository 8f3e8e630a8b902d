/*
 * Uploads and downloads the user's head image at the key_url_head address, with the stored
 * userName and userToken as query parameters. Each call runs its network work on a new thread.
 * load hands its result to the main thread through a handler bound to the main looper. fetch saves
 * the downloaded bytes to StoragePaths.getHeadPath only when they decode as an image. upload
 * reports nothing back; loadHead only adapts HeadImageCallback to Callback.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.common.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The user's head image on the server: sent from the head file after a new photo, and fetched
 * (and kept in the head file) for the "me" pages. Callbacks run on the main thread.
 */
public class HeadTask {

	public interface Callback {
		void onLoaded(Bitmap headImage);
	}

	public interface HeadImageCallback {
		void onLoaded(Bitmap headImage);
	}

	/**
	 * The handler is bound to the main looper, so posts from worker threads run the callbacks on
	 * the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void upload(Context context, final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The head file's bytes are posted raw as image/jpeg. Reading the response
					// code makes the request complete. Failures are only printed, with no retry.
					HttpURLConnection connection = open();
					try {
						connection.setDoOutput(true);
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Content-Type", "image/jpeg");
						OutputStream out = connection.getOutputStream();
						// readAll also closes the file stream, even when the read fails.
						out.write(readAll(new FileInputStream(path)));
						out.close();
						connection.getResponseCode();
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void load(final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// fetch runs on the worker thread. The callback receives null for any failure, so
				// callers must handle null.
				final Bitmap head = fetch();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoaded(head);
					}
				});
			}
		}).start();
	}

	public static void loadHead(final HeadImageCallback callback) {
		load(new Callback() {
			@Override
			public void onLoaded(Bitmap headImage) {
				callback.onLoaded(headImage);
			}
		});
	}

	/**
	 * The server's head image, kept in the head file; null when there is none.
	 */
	private static Bitmap fetch() {
		try {
			HttpURLConnection connection = open();
			try {
				// Any status other than 200 gives null and leaves the head file as it was.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				byte[] data = readAll(connection.getInputStream());
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// Bytes that do not decode are not written, so an error page cannot replace a good
				// saved head image.
				if (bitmap != null) {
					File file = new File(StoragePaths.getHeadPath());
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				}
				return bitmap;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static HttpURLConnection open() throws IOException {
		PreferenceManager pm = PreferenceManager.getInstance();
		// Both values are URL-encoded, so for example a space becomes "+". An unset userName or
		// userToken is sent as an empty value.
		String url = pm.getConfigString("key_url_head", "")
				+ "?n=" + URLEncoder.encode(pm.getString("userName", ""), "UTF-8")
				+ "&p=" + URLEncoder.encode(pm.getString("userToken", ""), "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A slow connect fails after 10 s and a stalled read after 15 s. Either one surfaces as an
		// IOException.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(15000);
		return connection;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the loop. The finally block closes the
			// stream in every case.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
