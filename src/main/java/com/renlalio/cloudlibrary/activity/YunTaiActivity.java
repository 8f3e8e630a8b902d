/*
 * Control screen that binds to YuntaiService, takes a YuntaiController2 from its binder and
 * registers itself as the controller's callback. Buttons forward to the controller: scanning a QR
 * code for the MAC behind a camera permission check, connecting with the received IP, opening the
 * websocket with MAC, token and task ID, sending typed commands on a worker thread, and uploading
 * a draft photo chosen through ImagePicker. Controller callbacks store the IP, token and task ID,
 * update the status labels and append to a capped console log. Because binding completes
 * asynchronously, a MAC or draft path that arrives first waits in a pending field until
 * onServiceConnected.
 */
package com.renlalio.cloudlibrary.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.renlalio.cloudlibrary.businessutil.ImagePicker;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.service.YuntaiService;
import com.renlalio.cloudlibrary.yuntai.YuntaiContract;
import com.renlalio.cloudlibrary.yuntai.YuntaiController2;
import com.renlalio.res.R;

import java.util.UUID;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates YunTaiActivityPermissionsDispatcher from the annotated methods
 * below, which wraps startScan in a CAMERA permission check.
 */
@RuntimePermissions
public class YunTaiActivity extends BaseActivity implements YuntaiContract.YuntaiCallback{
    private TextView ytStatusView, serviceStatusView, ipView, measureView, connectYuntaiView, connectWebSocketView, sendButton, uploadDraftButton;
    private TextView consoleView;
    private EditText editCommand;

    /**
     * True only after bindService succeeded, so onDestroy unbinds only a connection it holds;
     * unbinding a connection that is not bound throws.
     */
    private boolean serviceBound;
    private YuntaiController2 controller;

    private ImagePicker imagePicker;
    /**
     * mac comes from the QR scan and the rest from controller callbacks; all four are saved and
     * restored across recreation.
     */
    private String mac, ip, token, taskId;
    /**
     * Values that arrived before the service connected; they are delivered and cleared in
     * onServiceConnected.
     */
    private String pendingMac, pendingDraftPath;
    /**
     * Lines appended since the console was last cleared; see appendLog.
     */
    private int lineCount = 0;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Closes the dialog opened in initData while binding.
            dismissWaitingDialog();
            controller = ((YuntaiService.YuntaiBinder) service).getController();
            controller.setCallback(YunTaiActivity.this);
            // Flushes the MAC and draft photo that came back from other screens before the
            // controller existed.
            if (pendingMac != null) {
                controller.setMac(pendingMac);
                pendingMac = null;
            }
            if (pendingDraftPath != null) {
                controller.uploadDraft(pendingDraftPath);
                pendingDraftPath = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            controller.removeCallback();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on only while the activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // 服务可能尚未连接
        if (controller != null) {
            controller.removeCallback();
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);

        // Extras are added only when restoring, so a fresh start hands the service no saved
        // values.
        Intent intent = new Intent(this, YuntaiService.class);
        if (bundle != null) {
            lineCount = bundle.getInt("textViewLines", 0);
            mac = bundle.getString("mMac");
            ip = bundle.getString("mIp");
            taskId = bundle.getString("mTaskId");
            token = bundle.getString("mToken");
            String savedPhotoPath = bundle.getString("mPhotoPath");
            // Rebuilds the picker with the saved path, so a camera result (request 4) arriving
            // after recreation reads the same path through getPhotoPath.
            if (savedPhotoPath != null) {
                imagePicker = new ImagePicker(this);
                imagePicker.setViewId(R.id.tv_upload_draft);
                imagePicker.setPhotoPath(savedPhotoPath);
            }

            intent.putExtra("mMac", mac);
            intent.putExtra("mIp", ip);
            intent.putExtra("mTaskId", taskId);
            intent.putExtra("mToken", token);
        }

        showWaitingDialog("正在启动云台服务");
        // BIND_AUTO_CREATE creates the service if needed; if binding cannot start, the activity
        // closes.
        if (bindService(intent, serviceConnection, BIND_AUTO_CREATE)) {
            serviceBound = true;
        } else {
            showToast("启动云台服务失败，请退出重试", Toast.LENGTH_LONG);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in initData.
        outState.putInt("textViewLines", lineCount);
        outState.putString("mMac", mac);
        outState.putString("mIp", ip);
        outState.putString("mTaskId", taskId);
        outState.putString("mToken", token);
        if (imagePicker != null) {
            outState.putString("mPhotoPath", imagePicker.getPhotoPath());
        }
    }

    @Override
    protected void initViews(Bundle bundle) {
        setContentView(R.layout.activity_yuntai);

        ytStatusView = findViewById(R.id.tv_yt_status);
        serviceStatusView = findViewById(R.id.tv_service_status);
        ipView = findViewById(R.id.tv_get_ip);
        measureView = findViewById(R.id.tv_new_measure);
        connectYuntaiView = findViewById(R.id.tv_connect_yuntai);
        connectWebSocketView = findViewById(R.id.tv_connect_WebSocket);
        editCommand = findViewById(R.id.edit_command);
        sendButton = findViewById(R.id.tv_send);
        uploadDraftButton = findViewById(R.id.tv_upload_draft);
        consoleView = findViewById(R.id.tv_console);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ipView.setOnClickListener(view -> onScanClick(view));
        measureView.setOnClickListener(view -> onMeasureClick(view));
        connectYuntaiView.setOnClickListener(view -> onConnectYuntaiClick(view));
        connectWebSocketView.setOnClickListener(view -> onConnectWebSocketClick(view));
        sendButton.setOnClickListener(view -> onSendClick(view));
        uploadDraftButton.setOnClickListener(view -> onUploadDraftClick(view));
    }

    private void onScanClick(View v) {
        // The dispatcher calls startScan once CAMERA is granted, and otherwise the rationale,
        // denied or never-ask handler below.
        YunTaiActivityPermissionsDispatcher.startScanWithPermissionCheck(this);
    }

    private void onMeasureClick(View view) {
        // This and the next two handlers call controller directly, so they rely on the service
        // having connected.
        controller.newMeasure();
    }

    private void onConnectYuntaiClick(View view) {
        controller.connectYuntai(ip);
    }

    private void onConnectWebSocketClick(View view) {
        // Uses the scanned MAC together with the token and task ID reported by the controller or
        // restored from saved state.
        controller.connectWebSocket(mac, token, taskId);
    }

    private void onSendClick(View view) {
        // Each send runs on a new thread, keeping the controller call off the main thread.
        new Thread(() -> sendCommand()).start();
    }

    private void sendCommand() {
        controller.sendCommand(editCommand.getText().toString());
    }

    private void onUploadDraftClick(View view) {
        // The picker and its photo path are created once, so later camera shots reuse the same
        // path, such as <photo dir>/<random UUID>.jpg.
        if (imagePicker == null) {
            imagePicker = new ImagePicker(this);
            imagePicker.setViewId(R.id.tv_upload_draft);

            // 设置照片地址
            String photoPath = StoragePaths.getPhotoDir() + "/" + UUID.randomUUID().toString() + ".jpg";
            imagePicker.setPhotoPath(photoPath);
        }
        imagePicker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the scan started by startScan. Its QRcode extra carries the MAC, which
        // is held as pending if the service is not yet connected.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mac = data.getStringExtra("QRcode");
            appendLog("MAC：" + mac);
            if (controller != null) {
                controller.setMac(mac);
            } else {
                pendingMac = mac;
            }
        } else if (requestCode == 3) {      // 从相册选择照片返回
            if (resultCode == RESULT_OK) {
                String photoPath = imagePicker.getPickedPhotoPath(data);
                // The picker can return no path for the chosen item.
                if (photoPath == null) {
                    showToast("从相册选择图片失败");
                } else {
                    uploadDraft(photoPath);
                }
            }
        } else if (requestCode == 4) {      // 拍照返回
            if (resultCode == RESULT_OK) {
                uploadDraft(imagePicker.getPhotoPath());
            }
        }
    }

    /**
     * Sends the path now if the controller is connected; otherwise it keeps only the latest path
     * until onServiceConnected.
     */
    private void uploadDraft(String photoPath) {
        if (controller != null) {
            controller.uploadDraft(photoPath);
        } else {
            pendingDraftPath = photoPath;
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void startScan() {
        startActivityForResult(new Intent(this, ScanActivity.class), 1);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    public void showCameraRationale(final PermissionRequest request) {
        showPermissionRationale(R.string.permission_camera_rationale, request);
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraNeverAskAgain() {
        showToast(R.string.permission_camera_neveraskagain);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher run startScan or the matching denial handler.
        YunTaiActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void showLoading() {
        showWaitingDialog();
    }

    @Override
    public void hideLoading() {
        dismissWaitingDialog();
    }

    @Override
    public void onIpReceived(String ip) {
        this.ip = ip;
        appendLog("IP：" + ip);
    }

    @Override
    public void onTokenReceived(String token) {
        this.token = token;
        appendLog("Token：" + token);
    }

    @Override
    public void onTaskIdReceived(String taskId) {
        this.taskId = taskId;
        appendLog("获取到任务ID：" + taskId);
    }

    @Override
    public void onServiceConnectionChanged(boolean success, String msg) {
        if (success) {
            connectWebSocketView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(taskId)) {
            connectWebSocketView.setVisibility(View.VISIBLE);
        }

        serviceStatusView.setText(success ? "连接成功" : "未连接");
        appendLog(msg);
    }

    @Override
    public void onTaskCleared() {
        // Clearing these keeps a later failed connection from offering the websocket button.
        token = null;
        taskId = null;
    }

    @Override
    public void onYuntaiConnectionChanged(boolean success, String msg) {
        // 是否连接云台成功
        if (success) {
            connectYuntaiView.setVisibility(View.GONE);
        } else {
            connectYuntaiView.setVisibility(View.VISIBLE);
        }
        ytStatusView.setText(success ? "连接成功" : "未连接");
        appendLog(msg);
    }

    @Override
    public void appendLog(String msg) {
        // Worked count: the call that raises lineCount to 101 empties the console and resets the
        // count to 0 before appending. The view then shows one line and grows to 101 lines before
        // the next clear.
        lineCount++;
        if (lineCount > 100) {
            lineCount = 0;
            consoleView.setText("");
        }
        // Scrolling is posted to the parent, which must be a ScrollView for the cast, so it runs
        // after the new text is laid out.
        consoleView.append(msg + "\n");

        ((ScrollView) consoleView.getParent()).post(() -> scrollConsoleToEnd());

        // Every log line also closes any waiting dialog, including the one opened by showLoading.
        dismissWaitingDialog();
    }

    private void scrollConsoleToEnd() {
        ((ScrollView) consoleView.getParent()).fullScroll(ScrollView.FOCUS_DOWN);
    }
}
