/*
 * Starts a photo capture for a room folder, either in-app or through the phone's camera app, and
 * returns where the photo is expected. After the phone camera returns, handleCapturedPhoto shrinks
 * the file at the returned path to the size chosen in the settings.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.renlalio.cloudlibrary.activity.CaptureActivity;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.BitmapUtil;
import com.renlalio.common.utils.DeviceInfo;

import java.io.File;

/**
 * 拍照: the in-app camera (CaptureActivity) when the SETTING_USERCAM setting is on, which is the
 * default, otherwise the phone's camera app.
 */
public class CameraLauncher {

    /**
     * Starts the camera for a result with the request code. The intent carries photoPathRoot (the
     * room's folder), cid and isTemp. Returns the path the phone's camera writes to, or the
     * folder when the in-app camera (which returns "photoPath") is used.
     */
    public static String launch(Context context, Intent intent, int requestCode) {
        String root = intent.getStringExtra("photoPathRoot");
        // The folder is created before either camera starts, so both can write into it.
        new File(root).mkdirs();
        Activity activity = (Activity) context;
        // The caller's intent is reused as-is, so its photoPathRoot, cid and isTemp extras reach
        // CaptureActivity unchanged.
        if (PreferenceManager.getInstance().getBoolean("SETTING_USERCAM", true)) {
            intent.setClass(context, CaptureActivity.class);
            activity.startActivityForResult(intent, requestCode);
            return root;
        }
        // The file name is chosen before the capture, because the phone camera is told where to
        // write and returns no path of its own.
        String path = root + File.separator + BusinessUtils.newPhotoFileName();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, DeviceInfo.getFileUri(context, path));
        activity.startActivityForResult(camera, requestCode);
        return path;
    }

    /**
     * Shrinks a photo of the phone's camera to the photo size of the settings: 1600x1200, or
     * 1024x768 when SETTING_PICMODE is off.
     */
    public static void handleCapturedPhoto(Context context, String path) {
        // A missing file, such as after a cancelled capture, is skipped without compressing.
        if (new File(path).exists()) {
            boolean large = PreferenceManager.getInstance().getBoolean("SETTING_PICMODE", true);
            BitmapUtil.compressImage(path, large ? 1600 : 1024, large ? 1200 : 768);
        }
    }
}
