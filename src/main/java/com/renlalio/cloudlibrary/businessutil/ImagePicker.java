/*
 * Shows a bottom popup offering to take a photo, pick one from the album, or cancel, and turns the
 * album answer into a file. The caller sets the photo path and the anchor view id before show(),
 * because both buttons and the copy read them. The caller's onActivityResult then gets
 * REQUEST_CAMERA, where the camera has already written the photo path itself, or REQUEST_PICK,
 * whose Intent goes to getPickedPhotoPath to be copied into that same path. Either way the image
 * ends in one file, and a later photo or pick overwrites an earlier one.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.renlalio.cloudlibrary.customview.BottomPopup;
import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.res.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Offers to take a photo (into the photo path, answered with request code 4) or to pick one from
 * the album (request code 3), in a popup at the bottom of the screen.
 */
public class ImagePicker {

	public static final int REQUEST_PICK = 3;
	public static final int REQUEST_CAMERA = 4;

	private Activity activity;
	private int viewId;
	private String photoPath;

	public ImagePicker(Context context) {
		// The cast means the context given must be an Activity, or construction throws
		// ClassCastException.
		this.activity = (Activity) context;
	}

	/**
	 * The view the popup is shown over.
	 */
	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void show() {
		View menu = activity.getLayoutInflater().inflate(R.layout.dialog_pop_bottom, null);
		final BottomPopup popup = new BottomPopup(menu);
		menu.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Creates the folder first so the camera app can write the file there. The photo
				// path must be set and must have a parent folder.
				new File(photoPath).getParentFile().mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT set, the camera writes the full image to this uri, so the
				// result Intent is not needed to find the photo.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, DeviceInfo.getFileUri(activity, photoPath));
				activity.startActivityForResult(intent, REQUEST_CAMERA);
			}
		});
		menu.findViewById(R.id.tv_pick_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent, REQUEST_PICK);
			}
		});
		menu.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		// The anchor is looked up in the activity's current layout each time show runs, so the
		// view id must belong to that layout.
		popup.showAt(activity.findViewById(viewId), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * The picked image copied into the photo path; null when there is no image to read.
	 */
	public String getPickedPhotoPath(Intent data) {
		// A missing Intent and an Intent without a uri both end with null here.
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return null;
		}
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// The copy truncates any file already at the photo path.
			new File(photoPath).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(photoPath);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// Copies in 8 KB chunks until read reports no more bytes.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Both streams are closed even when a write throws; the IOException then reaches
				// the catch below, and the method returns null.
				out.close();
				in.close();
			}
			return photoPath;
		} catch (IOException e) {
			return null;
		}
	}
}
