/*
 * Checks a version source in the background, then either opens AutoupdateActivity for a package
 * that is already stored or downloads it while on Wi-Fi. onStartCommand runs before each intent is
 * queued, so it can record a stop request and cancel the active DownloadTask while onHandleIntent
 * handles queued intents one at a time on a worker thread. Download headers are saved through
 * UpdateLogger in the download directory, and DownloadCache.isDownloaded reads them back on a
 * later run.
 */
package com.renlalio.cloudlibrary.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renlalio.cloudlibrary.activity.AutoupdateActivity;
import com.renlalio.cloudlibrary.businessutil.BrandUtils;
import com.renlalio.cloudlibrary.businessutil.DownloadCache;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.dao.UpdateLogger;
import com.renlalio.common.VersionChecker;
import com.renlalio.common.utils.DownloadTask;
import com.renlalio.common.utils.NetworkUtil;

import java.util.Map;

/**
 * Downloads packages in the background with an IntentService.
 *
 */
public class DownloadAppService extends IntentService {

    private static final String TAG = "DownloadAppService";
    private DownloadTask downloader;
    /**
     * Every start command overwrites this flag, so a later intent without isStop clears an earlier
     * stop request.
     */
    private boolean stopRequested;
    private boolean processing;

    public DownloadAppService() {
        super("DownloadAppService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stop a running download as soon as a stop request arrives.
        stopRequested = intent.getBooleanExtra("isStop", false);

        if (stopRequested && downloader != null) {
            downloader.cancel();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A stop intent is also queued and ends here. Once an intent gets past this check,
        // processing is set below, and later intents then return here.
        if (stopRequested || processing) {
            return;
        }

        processing = true;

        final Bundle bundle = VersionChecker.fetchVersionInfo(getApplication(), intent.getStringExtra("url"));
        if (bundle == null) {
            return;
        }

        String appName = bundle.getString("name");
        if (TextUtils.isEmpty(appName)) {
            return;
        }

        // This check runs again because a stop can arrive while the version request runs. It also
        // returns when VersionChecker reports appName as the current version.
        if (stopRequested || VersionChecker.isCurrentVersion(getApplication(), appName)) {
            return;
        }

        // Either show the update screen for the stored package or start the download.
        final String storagePath = BrandUtils.getDownloadDir(this);
        final Map<String, String> responseHeaders = UpdateLogger.readRecord(storagePath);
        // This is the same path startDownload computes, since both pass the url before any scheme
        // is added.
        final String dstPath = StoragePaths.getDownloadPath(bundle.getString("url"), BrandUtils
                .getDownloadDir(this));
        boolean downloadComplete = DownloadCache.isDownloaded(this, responseHeaders,
                dstPath,
                appName);
        if (downloadComplete) {
            Intent autoupdateIntent = new Intent(this, AutoupdateActivity.class);
            autoupdateIntent.putExtra("versionBundle", bundle);
            autoupdateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(autoupdateIntent);
        } else {
            // An incomplete package is downloaded only on Wi-Fi; otherwise the intent ends with no
            // action.
            if (NetworkUtil.isWifiConnected(this)) {
                startDownload(bundle);
            }
        }

    }

    /**
     * Starts downloading the package described by the bundle.
     */
    private void startDownload(final Bundle bundle) {
        String url = bundle.getString("url");
        final String downloadDir = BrandUtils.getDownloadDir(this);

        final String dstPath = StoragePaths.getDownloadPath(url, downloadDir);

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        final Map<String, String> responseHeaders = UpdateLogger.readRecord(downloadDir);
        // The task is kept in a field so onStartCommand, on the main thread, can cancel it.
        downloader = new DownloadTask(url, dstPath, responseHeaders);

        // Each callback writes the headers to the record that onHandleIntent and startDownload
        // read back. Finish and cancel also add VERSION_NAME from the bundle.
        downloader.start(new DownloadTask.DownloadListener2() {
            @Override
            public void onUpdate(String md5, Map<String, String> responseHeaders) {
                super.onUpdate(md5, responseHeaders);
                UpdateLogger.saveRecord(responseHeaders, downloadDir);
            }

            @Override
            public void onFinish(Map<String, String> responseHeaders) {
                super.onFinish(responseHeaders);

                // Remember the version name with the download record
                responseHeaders.put("VERSION_NAME", bundle.getString("name"));
                UpdateLogger.saveRecord(responseHeaders, downloadDir);
            }

            @Override
            public void onCancel(Map<String, String> responseHeaders) {
                super.onStop(responseHeaders);

                // Remember the version name with the download record
                responseHeaders.put("VERSION_NAME", bundle.getString("name"));
                UpdateLogger.saveRecord(responseHeaders, downloadDir);
            }
        });
    }

}
