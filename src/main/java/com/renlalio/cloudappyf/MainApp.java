/*
 * Application subclass that runs once at process start and fills Global's static fields: itself as
 * context, the debug flag, the service and login activity classes and the notification manager. It
 * then loads config, creates and initialises the user state and starts the network listener
 * service. Application.onCreate runs before any activity, so code elsewhere can read these statics
 * as soon as it starts.
 */
package com.renlalio.cloudappyf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renlalio.cloudappyf.activity.LoginActivity;
import com.renlalio.cloudappyf.service.AsyncService;
import com.renlalio.cloudappyf.service.NetWorkListenerService;
import com.renlalio.cloudlib.CloudUserState;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.drawing.GCApp;
import com.renlalio.common.YFConfig;

/**
 * 程序B的 Application: 设好 Global 中的全局量和配置，启动网络监听服务
 */
public class MainApp extends GCApp {

	/**
	 * Copied into Global.isDebug only in onCreate, so changing it later does not reach Global.
	 */
	public static boolean isDebug = false;

	private static MainApp instance;

	private NotificationManager notificationManager;

	public static MainApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment has run.
		instance = this;
		YFConfig.init(this);
		Global.globalContext = this;
		Global.isDebug = isDebug;
		Global.asyncService = AsyncService.class;
		Global.networkListenerService = NetWorkListenerService.class;
		Global.loginActivity = LoginActivity.class;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Global.notificationManager = notificationManager;
		Global.checkUpdateConfig(this);
		// Created and initialised before the service starts, so the service can find a ready
		// state.
		Global.state_ = new CloudUserState();
		Global.state_.init(this);
		// Uses the class stored in Global above, so this line must stay after that assignment.
		startService(new Intent(this, Global.networkListenerService));
	}

	public NotificationManager getNotificationManager() {
		return notificationManager;
	}
}
