/*
 * Lets callers drive a pan-tilt head controller through this interface. They attach a
 * YuntaiCallback, link the head by MAC or IP, then start and stop a task and ask for its state.
 */
package com.renlalio.cloudlibrary.yuntai;

/**
 * What the pan-tilt head service offers its starters and bound screens.
 */
public interface YuntaiController {

	void setCallback(YuntaiController2.YuntaiCallback callback);

	void stop();

	boolean isConnected();

	boolean isTaskStarted();

	void release();

	void connectByMac(String mac);

	void disconnectByMac(String mac);

	void connectByIp(String ip);

	void disconnectByIp(String ip);

	void startTask(String mac, String token, String taskId);
}
