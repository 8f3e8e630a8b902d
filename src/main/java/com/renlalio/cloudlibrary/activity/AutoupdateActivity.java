/*
 * Presents an available app update described by a versionBundle (desc, isforce, size, url, name,
 * class), downloads the APK, and installs it only if its signing certificates match the running
 * app. initViews picks a layout and showLayout fills in the description and may lock the update as
 * forced. onStartUpdate warns when not on Wi-Fi before startDownload. The DownloadTask callbacks
 * swap the layout between progress, install and error views and report events through
 * UpdateLogger. onInstall checks the archive; on a mismatch it deletes the download folder and
 * either shows the error view or downloads again.
 */
package com.renlalio.cloudlibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.businessutil.BrandUtils;
import com.renlalio.cloudlibrary.businessutil.DownloadCache;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.dao.UpdateLogger;
import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.common.utils.DownloadTask;
import com.renlalio.common.utils.FileNameUtils;
import com.renlalio.common.utils.NetworkUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Description:自动更新页面<br>
 */
public class AutoupdateActivity extends BaseActivity {
    /**
     * Set by startDownload and read by onInstall, so it stays null until a download has begun.
     */
    private String apkPath;
    private DownloadTask downloader;
    private Bundle versionBundle;
    /**
     * Set only in showLayout; while it is true, onCancel refuses to close the screen.
     */
    private boolean forceUpdate;


    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Keeps the screen awake so a long download is not interrupted by the device sleeping.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On recreation the bundle comes from onSaveInstanceState, so the update details survive
        // even if the intent is not re-read.
        if (savedInstanceState != null) {
            versionBundle = savedInstanceState.getBundle("versionBundle");
        } else {
            versionBundle = getIntent().getBundleExtra("versionBundle");
        }
        int layout = selectLayout(versionBundle);
        showLayout(layout);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("versionBundle", versionBundle);
    }

    private int selectLayout(Bundle extras) {
        int layout = R.layout.activity_au_c0;
        // Only a bundle whose "class" is something other than "0" selects the c1 layout; a null
        // bundle keeps c0.
        if (extras != null && !extras.getString("class").equals("0")) {
            layout = R.layout.activity_au_c1;
        }
        return layout;
    }

    private void showLayout(int layout) {
        setContentView(layout);

        Button updateOk = (Button) findViewById(R.id.update_ok);
        Button updateCancel = (Button) findViewById(R.id.update_cancel);
        TextView labelDesc = (TextView) findViewById(R.id.labelDesc);
        // versionBundle must be non-null here, because it is dereferenced without a check.
        labelDesc.setText(versionBundle.getString("desc"));

        // Force update applies when "isforce" parses to 3 or the intent flag forceUpdate is set. A
        // missing or non-numeric value is caught and, without the flag, leaves the update optional.
        String sForceUpdate = versionBundle.getString("isforce");
        boolean forceUpdateExtra = getIntent().getBooleanExtra(
                "forceUpdate", false);
        try {
            // The intent flag is checked first, so with the flag set, a null or non-numeric
            // isforce is never parsed.
            if (forceUpdateExtra || Integer.parseInt(sForceUpdate) == 3) {
                forceUpdate = true;
                updateCancel.setEnabled(false);
                updateOk.setText(getString(R.string.common_force_to_update));
                showToast(R.string.common_must_update_to_enter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress(long progress) {
        TextView labelDesc = (TextView) findViewById(R.id.labelDesc);
        if (labelDesc != null) {
            // A locale with ASCII digits gives, for example, 42 → "42%"; nothing is shown if the
            // current layout has no labelDesc.
            labelDesc.setText(String.format(Locale.CHINESE, "%d%%", progress));
        }
    }

    public void onStartUpdate(View v) {
        if (!NetworkUtil.isWifiConnected(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.common_tip));
            String size = versionBundle.getString("size");
            // A missing or empty size falls back to "10", which is inserted into the
            // common_update_tip text.
            String tip = "10";
            if (!TextUtils.isEmpty(size)){
                tip = size;
            }
            builder.setMessage(getString(R.string.common_update_tip, tip));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.common_comfirm),
                    new AlertDialog.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                        }

                    });
            // The negative button has no listener, so it just closes the dialog without
            // downloading.
            builder.setNegativeButton(getString(R.string.common_cancel),
                    null);
            builder.show();
        } else {
            startDownload();
        }
    }

    private void startDownload() {
        setContentView(R.layout.activity_au_dl);
        final String brandCode = BrandUtils.getBrandCode(this);
        String url = versionBundle.getString("url");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        // The target path depends on both the URL and the brand code; onInstall later reads the
        // same apkPath.
        apkPath = StoragePaths.getApkPath(url,
                brandCode);
        // The same params map goes to DownloadTask and is also used by checkBeforeDownload's cache
        // lookup.
        final Map<String, String> params = UpdateLogger.createParams(brandCode);
        downloader = new DownloadTask(url, apkPath, params);
        downloader.start(new DownloadTask.Listener() {

            @Override
            public void onProgress(long progress) {
                super.onProgress(progress);
                showProgress(progress);
            }

            @Override
            public void onCancel(String failMsg) {
                super.onCancel(failMsg);
                // A cancel is handled like a finished download: progress jumps to 100% and the
                // install layout replaces the download layout.
                showProgress(100);
                setContentView(R.layout.activity_au_ins);
            }

            @Override
            public void onProgressChanged(Map<String, String> map) {
                super.onProgressChanged(map);
                long progress = 0;
                // A missing or non-numeric "progress" entry makes parseLong throw
                // NumberFormatException, which leaves progress at 0.
                try {
                    progress = Long.parseLong(map.get("progress"));
                } catch (NumberFormatException e) {
                }
                showProgress(progress);
            }

            @Override
            public void onFailed(String msg, Map<String, String> params) {
                super.onFailed(msg, params);
                setContentView(R.layout.activity_au_err);
                UpdateLogger.report(params, brandCode);
            }

            @Override
            public void onStart(Map<String, String> map) {
                super.onStart(map);
                // The version name is added before reporting, so the start event records which
                // release was fetched.
                map.put("VERSION_NAME", versionBundle.getString("name"));
                UpdateLogger.report(map, brandCode);
            }

            @Override
            public void onSuccess(Map<String, String> params) {
                super.onFinished(params);
                setContentView(R.layout.activity_au_ins);
                params.put("VERSION_NAME", versionBundle.getString("name"));
                UpdateLogger.report(params, brandCode);
            }

            @Override
            public String checkBeforeDownload() {
                // Returns a non-null message when DownloadCache reports this version as already
                // downloaded at apkPath; otherwise the default check decides.
                if (DownloadCache.isDownloaded(AutoupdateActivity.this,
                        params, apkPath,
                        versionBundle.getString("name"))) {
                    return "has downloaded";
                }
                return super.checkBeforeDownload();
            }

        });
    }

    public void onCancel(View v) {
        // During a forced update, cancelling only repeats the must-update toast and keeps the
        // screen open.
        if (!forceUpdate) {
            setResult(RESULT_CANCELED, null);
            finish();
        } else {
            showToast(R.string.common_must_update_to_enter);
        }
    }

    public void onQuit(View v) {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    public void onError(View v) {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    public void onInstall(View v) {
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package.
        PackageInfo info = getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
        // There are three outcomes. Matching certificates install the APK and finish with
        // RESULT_OK. A readable archive with other certificates is deleted and the error view is
        // shown. An unreadable file is deleted and downloaded again.
        if (info != null && hasOwnSignature(info)) {
            DeviceInfo.installApk(this, apkPath);
            setResult(RESULT_OK, null);
            finish();
        } else if (info != null) {
            // Deletes the whole parent directory of the APK, not just the file.
            File apkDir = new File(apkPath).getParentFile();
            FileNameUtils.deleteDir(apkDir.getAbsolutePath());
            setContentView(R.layout.activity_au_err);
        } else {
            File apkDir = new File(apkPath).getParentFile();
            FileNameUtils.deleteDir(apkDir.getAbsolutePath());
            startDownload();
        }
    }

    private boolean hasOwnSignature(PackageInfo archive) {
        try {
            PackageInfo own = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] expected = own.signatures;
            Signature[] actual = archive.signatures;
            // A missing or empty certificate list on either side is treated as a mismatch.
            if (expected == null || actual == null || expected.length == 0 || actual.length == 0) {
                return false;
            }
            // Set comparison ignores order and duplicates but needs the same members on both
            // sides; for example, own {A} against archive {A, B} is false.
            return new HashSet<>(Arrays.asList(expected)).equals(new HashSet<>(Arrays.asList(actual)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any download still running when the screen goes away.
        if (downloader != null) {
            downloader.cancel();
        }
    }

}
