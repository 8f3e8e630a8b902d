/*
 * Controls a pan-tilt device by passing connection and task requests to one YuntaiController2 held
 * in the binder. Each intent handed to processIntent connects by IP when one is given and by MAC
 * otherwise, skipping the connect when already connected. It starts a task only when MAC, token
 * and task id are all present and no task is running. Bound clients call the same binder, so
 * intents and clients share one connection and task state.
 */
package com.renlalio.cloudlibrary.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renlalio.cloudlibrary.yuntai.YuntaiController;
import com.renlalio.cloudlibrary.yuntai.YuntaiController2;

/**
 * 云台控制服务
 */
public class YuntaiService extends ALongRunningService {

    /**
     * One binder per service instance, used both by processIntent and by every bound client.
     */
    private YuntaiBinder binder = new YuntaiBinder();

    @Override
    protected void processIntent(Intent intent) {
        String maca = intent.getStringExtra("mMac");
        String ipa = intent.getStringExtra("mIp");
        String taskId = intent.getStringExtra("mTaskId");
        String token = intent.getStringExtra("mToken");

        // 有IP时优先使用IP，否则使用MAC
        if (!TextUtils.isEmpty(ipa)) {
            // A non-empty IP wins even when a MAC is also present; the MAC is then still used for
            // the task below.
            if (!binder.isConnected()) {
                binder.connectByIp(ipa);
            }
        } else if (!TextUtils.isEmpty(maca)) {
            if (!binder.isConnected()) {
                binder.connectByMac(maca);
            }
        }

        if (!TextUtils.isEmpty(maca) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(taskId)) {
            // Guards against a second task when the same intent arrives again.
            if (!binder.isTaskStarted()) {
                binder.startTask(maca, token, taskId);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class YuntaiBinder extends Binder implements YuntaiController {
        private YuntaiController2 taskManager = new YuntaiController2();

        /**
         * Exposes the controller instance itself, for calls beyond the YuntaiController methods
         * the binder forwards.
         */
        public YuntaiController2 getController() {
            return taskManager;
        }

        @Override
        public void setCallback(YuntaiController2.YuntaiCallback callback) {
            taskManager.setCallback(callback);
        }

        @Override
        public void stop() {
            taskManager.stop();
        }

        @Override
        public boolean isConnected() {
            return taskManager.isConnected();
        }

        @Override
        public boolean isTaskStarted() {
            return taskManager.isTaskStarted();
        }

        @Override
        public void release() {
            taskManager.release();
        }

        @Override
        public void connectByMac(String mac) {
            taskManager.connectByMac(mac);
        }

        @Override
        public void disconnectByMac(String mac) {
            taskManager.disconnectByMac(mac);
        }

        @Override
        public void connectByIp(String ip) {
            taskManager.connectByIp(ip);
        }

        @Override
        public void disconnectByIp(String ip) {
            taskManager.disconnectByIp(ip);
        }

        @Override
        public void startTask(String mac, String token, String taskId) {
            taskManager.startTask(mac, token, taskId);
        }
    }

}
