/*
 * Groups launch-time work (starting push and the update check), app-private broadcasts,
 * screen-geometry helpers for touch handling, photo naming and thumbnail paths, a reversible
 * encoding for drawing-file text, gallery and crop intents, and route time and distance
 * formatting. The methods are independent statics. Their only shared state is the SETTING_PUSH and
 * PUSH_BOUND preferences, which initOnLaunch reads and setPushBound writes, and the
 * key_url_app_version string that BusinessConfig.init stores. encrypt and decrypt must use the
 * same FILE_KEY, because each one undoes the other.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.renlalio.cloudlibrary.service.DownloadAppService;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.NetworkUtil;
import com.renlalio.res.R;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Statics that program A's screens and services share.
 */
public class BusinessUtils {

	/** The byte that each byte of an encrypted drawing file is mixed with. */
	private static final int FILE_KEY = 0x5A;

	/**
	 * At each launch: the push service starts when push is on in the settings and it isn't bound,
	 * and the update service looks for a newer version of the app.
	 */
	public static void initOnLaunch(Context context) {
		PreferenceManager pm = PreferenceManager.getInstance();
		// Push is on by default (true) and unbound by default (false). Setting PUSH_BOUND right
		// after startWork makes later launches skip the start. Calling setPushBound(context,
		// false) lets the next launch start it again.
		if (pm.getBoolean("SETTING_PUSH", true) && !pm.getBoolean("PUSH_BOUND", false)) {
			PushManager.startWork(context, 0, context.getString(R.string.BAIDU_APP_KEY));
			setPushBound(context, true);
		}
		// The update service starts on every launch, whatever the push state. Its "url" extra
		// comes from key_url_app_version and is "" when BusinessConfig.init has not run.
		context.startService(new Intent(context, DownloadAppService.class)
				.putExtra("url", pm.getConfigString("key_url_app_version", "")));
	}

	public static void setPushBound(Context context, boolean bound) {
		PreferenceManager.getInstance().putBoolean("PUSH_BOUND", bound);
	}

	public static boolean isWifiConnected(Context context) {
		return NetworkUtil.isWifiConnected(context);
	}

	/** Broadcasts inside this app only. */
	public static void sendBroadcast(Context context, Intent intent) {
		// Setting the package limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** A receiver of this app's own broadcasts; it is unregistered with Context.unregisterReceiver. */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// The three-argument overload with an export flag exists from API 33.
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of the receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/** A new photo's file name from the time, for example "20240131_142530_123.jpg". */
	public static String newPhotoName() {
		// Locale.US keeps the digits ASCII whatever the device language. The millisecond field
		// keeps names apart, but two calls within the same millisecond give the same name.
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
	}

	public static String newPhotoFileName() {
		return newPhotoName();
	}

	/** The thumbnail of a photo lies beside it, with the extension from changed to to. */
	public static String getThumbPath(String path, String from, String to) {
		// A null path, or one that does not end with from, comes back unchanged. For example,
		// "a/b.jpg" with from ".jpg" and to "_s.jpg" gives "a/b_s.jpg".
		if (path == null || !path.endsWith(from)) {
			return path;
		}
		return path.substring(0, path.length() - from.length()) + to;
	}

	/** The distance between the first two fingers. */
	public static float spacing(MotionEvent event) {
		// Pointer index 1 must exist, so call this only while at least two fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** The view's place on the screen. */
	public static Rect getViewRect(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Rect's right and bottom edges are exclusive in contains, so a point exactly on the right
		// or bottom edge of the view does not count as inside.
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	public static boolean containsPoint(Point point, Rect rect) {
		return rect.contains(point.x, point.y);
	}

	/** Whether a point on the screen falls on the view. */
	public static boolean isPointInView(Point point, View view) {
		return containsPoint(point, getViewRect(view));
	}

	public static void expandRect(Rect rect, int margin) {
		// A negative inset grows the rect by margin on every side. For example, (10,10,20,20) with
		// margin 5 becomes (5,5,25,25).
		rect.inset(-margin, -margin);
	}

	/** Nothing has to be readied before the drawing screen's confirmation dialogs. */
	public static void prepareDialog() {
	}

	/** A drawing file's text in the form that the "MD5FILE" setting stores it. */
	public static byte[] encrypt(String text) {
		// The text is encoded as UTF-8, then each byte is XORed with FILE_KEY and the result is
		// Base64-encoded without line breaks. decrypt applies the same steps in reverse.
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (data[i] ^ FILE_KEY);
		}
		return Base64.encode(data, Base64.NO_WRAP);
	}

	/** The text of a file that encrypt wrote; text that is not such a file gives "". */
	public static String decrypt(char[] content) {
		try {
			// trim drops surrounding whitespace, such as a trailing newline in the file. Text that
			// is not valid Base64 throws IllegalArgumentException, which the method turns into "".
			byte[] data = Base64.decode(new String(content).trim(), Base64.NO_WRAP);
			for (int i = 0; i < data.length; i++) {
				// Applying the same XOR a second time restores the original bytes.
				data[i] = (byte) (data[i] ^ FILE_KEY);
			}
			return new String(data, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/** Asks the gallery for a picture; it comes back to onActivityResult with the request code. */
	public static void pickImage(Context context, Uri output, int width, int height, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/** Asks the phone's crop page to cut the picture to the size into output. */
	public static void cropImage(Context context, Uri input, Uri output, int width, int height, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(input, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/** A route's time in seconds, as hours and minutes. */
	public static String formatDuration(Context context, int seconds) {
		// Integer division drops leftover seconds. Anything under two minutes shows as 1 minute
		// because of the max. For example, 3725 s is 62 min, which formats as 1 hour and 2
		// minutes.
		int minutes = seconds / 60;
		if (minutes < 60) {
			return context.getString(R.string.common_duration_minutes, Math.max(minutes, 1));
		}
		return context.getString(R.string.common_duration_hours, minutes / 60, minutes % 60);
	}

	/** A route's length in metres, as metres or kilometres. */
	public static String formatDistance(Context context, int metres) {
		// 999 m stays in metres. 1500 m is passed as the double 1.5, so the resource format
		// decides the decimals.
		if (metres < 1000) {
			return context.getString(R.string.common_distance_metres, metres);
		}
		return context.getString(R.string.common_distance_kilometres, metres / 1000.0);
	}
}
