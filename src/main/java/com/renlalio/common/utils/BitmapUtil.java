/*
 * Decodes images in two passes: first only the bounds are read, then the image is decoded with a
 * power-of-two sample size that keeps it at least the wanted size. decodeScaled then shrinks the
 * result to fit. The compress helpers feed that decode into save, which always writes JPEG, and
 * each path frees the bitmaps it made itself.
 */
package com.renlalio.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Decoding bitmaps at the size they are shown, and saving them as JPEG files.
 */
public class BitmapUtil {

	/** The turn a photo needs from the phone's angle (degrees); the front camera's image is mirrored. */
	public static int getRotateDegree(int degree, int cameraFacing) {
		int rotate = FunctionLibrary.getRotateForPicture(degree);
		return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? -rotate : rotate;
	}

	/** The largest power of two that keeps the image at least as big as the wanted size. */
	static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		// A zero or negative wanted size means no sampling.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return sample;
		}
		// For 4000x3000 wanted at 1000x700: 2 passes (2000x1500), 4 passes (1000x750), and 8 fails
		// on 500, so the result is 4.
		while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}

	public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight and returns no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Decodes and scales the image to fit within the size. */
	public static Bitmap decodeScaled(String path, int reqWidth, int reqHeight) {
		Bitmap bitmap = decodeBitmap(path, reqWidth, reqHeight);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
		// Never enlarges; a bitmap already inside the size is returned as it is. A 1000x750 bitmap
		// fitted to 800x800 gets scale 0.8 and becomes 800x600.
		if (scale >= 1) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
		// createScaledBitmap may hand back the same object, which must then not be recycled.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/** An image from a file path or an http address, sampled down towards the size. */
	public static Bitmap decodeSampledBitmapFromUrl(String url, int reqWidth, int reqHeight) {
		// The "http" prefix covers https too; anything else is treated as a file path.
		if (url == null || !url.startsWith("http")) {
			return decodeBitmap(url, reqWidth, reqHeight);
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = new URL(url).openStream();
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			in = new URL(url).openStream();
			// Decodes from a second stream, opened again because the bounds pass used up the first
			// one.
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap loadBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public static Bitmap decodeResource(Context context, Integer resId) {
		return loadBitmap(context, resId);
	}

	/** Rewrites the photo at the path no bigger than needed for the size. */
	public static void compressImage(String path, int width, int height) {
		Bitmap bitmap = decodeScaled(path, width, height);
		if (bitmap == null) {
			return;
		}
		try {
			// Overwrites the source file at quality 80; a write failure is only printed.
			save(bitmap, path, 80);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			bitmap.recycle();
		}
	}

	/** Writes a copy of the photo at dest whose longer side is at most maxSide, with quality 0..1. */
	public static void compressToFile(String path, String dest, double quality, int maxSide) {
		Bitmap bitmap = decodeScaled(path, maxSide, maxSide);
		if (bitmap == null) {
			return;
		}
		try {
			// Quality 0.85 becomes 85, and the cast truncates any fraction.
			save(bitmap, dest, (int) (quality * 100));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			bitmap.recycle();
		}
	}

	public static boolean save(Bitmap bitmap, String path, int quality) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
		try {
			// The stream is closed even when compress throws; the return value is compress's
			// success flag.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	public static void saveRotated(Bitmap bitmap, String path, int quality, int degree) throws IOException {
		Bitmap rotated = bitmap;
		// A multiple of 360, such as 0 or -360, skips the copy and saves the bitmap as it is.
		if (degree % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		save(rotated, path, quality);
		// Only the rotated copy is recycled; the caller's bitmap is left alone.
		if (rotated != bitmap) {
			rotated.recycle();
		}
	}

	public static void saveWithRotation(Bitmap bitmap, String path, int quality, int degree) throws IOException {
		saveRotated(bitmap, path, quality, degree);
	}

	public static void recycle(Bitmap[] bitmaps) {
		for (Bitmap bitmap : bitmaps) {
			// Null and already-recycled entries are skipped, so the same array can be passed
			// twice.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
