/*
 * Stand-in for the pan-tilt head (云台) link: the head is a device and its task server can't be
 * had. This controller keeps what the screen and the service give it (the head's MAC and IP, the
 * task's token and id) and tells the callback of each step; as no head answers, every connection
 * is reported as not made and nothing is sent anywhere.
 */
package com.renlalio.cloudlibrary.yuntai;

public class YuntaiController2 {

	/**
	 * Every report goes through this callback, and each send is null-checked, so the controller
	 * also works with no callback, just silently.
	 */
	public interface YuntaiCallback {
		void showLoading();

		void hideLoading();

		void onIpReceived(String ip);

		void onTokenReceived(String token);

		void onTaskIdReceived(String taskId);

		void onServiceConnectionChanged(boolean success, String msg);

		void onTaskCleared();

		void onYuntaiConnectionChanged(boolean success, String msg);

		void appendLog(String msg);
	}

	/**
	 * Set by setCallback and cleared by removeCallback and release; while it is null, every report
	 * is skipped.
	 */
	private YuntaiCallback callback;
	/**
	 * These keep the last MAC, IP, token and task id given; only token and taskId are read back,
	 * by isTaskStarted.
	 */
	private String mac;
	private String ip;
	private String token;
	private String taskId;

	public void setCallback(YuntaiCallback callback) {
		this.callback = callback;
	}

	public void removeCallback() {
		callback = null;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void connectByMac(String mac) {
		this.mac = mac;
		// The MAC is kept, but the head is always reported as not connected.
		reportHead(false, "未找到云台：" + mac);
	}

	public void disconnectByMac(String mac) {
		reportHead(false, "已断开云台：" + mac);
	}

	public void connectByIp(String ip) {
		this.ip = ip;
		if (callback != null) {
			// The IP is echoed to the callback first, then the failed head connection is reported.
			callback.onIpReceived(ip);
		}
		reportHead(false, "未找到云台：" + ip);
	}

	public void disconnectByIp(String ip) {
		reportHead(false, "已断开云台：" + ip);
	}

	public void connectYuntai(String ip) {
		connectByIp(ip);
	}

	public boolean isConnected() {
		// Always false: nothing in this class marks the head connected.
		return false;
	}

	public boolean isTaskStarted() {
		// True after startTask with a non-null token and id, until stop or release clears them; no
		// connection is needed for this.
		return token != null && taskId != null;
	}

	public void startTask(String mac, String token, String taskId) {
		this.mac = mac;
		this.token = token;
		this.taskId = taskId;
		// Reports go out in order: token, then task id, then a failed service connection. The task
		// still counts as started afterwards.
		if (callback != null) {
			callback.onTokenReceived(token);
			callback.onTaskIdReceived(taskId);
		}
		reportService(false, "任务服务未连接");
	}

	public void connectWebSocket(String mac, String token, String taskId) {
		startTask(mac, token, taskId);
	}

	public void newMeasure() {
		// newMeasure, sendCommand and uploadDraft only append a log line; nothing is sent.
		log("新建测量：云台未连接");
	}

	public void sendCommand(String command) {
		log("未发送（云台未连接）：" + command);
	}

	public void uploadDraft(String photoPath) {
		log("未上传（任务服务未连接）：" + photoPath);
	}

	public void stop() {
		// Clearing token and taskId ends the task as isTaskStarted sees it. onTaskCleared is sent
		// even when no task was started.
		token = null;
		taskId = null;
		if (callback != null) {
			callback.onTaskCleared();
		}
	}

	public void release() {
		// stop runs first so the callback still hears onTaskCleared before it is dropped.
		stop();
		callback = null;
	}

	private void reportHead(boolean success, String msg) {
		if (callback != null) {
			callback.onYuntaiConnectionChanged(success, msg);
		}
	}

	private void reportService(boolean success, String msg) {
		if (callback != null) {
			callback.onServiceConnectionChanged(success, msg);
		}
	}

	private void log(String msg) {
		if (callback != null) {
			callback.appendLog(msg);
		}
	}
}
