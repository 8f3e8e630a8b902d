/*
 * Counts started activities through lifecycle callbacks registered on the Application and updates
 * the static YfApplication.isForeground on every start and stop. Only those two events are used.
 * register must run before any activity starts; otherwise stops of earlier starts would push the
 * count below zero.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renlalio.cloudlibrary.YfApplication;

/**
 * Keeps YfApplication.isForeground: true while one of the program's screens is started.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

	private static final ActivityTracker INSTANCE = new ActivityTracker();

	/**
	 * Started minus stopped activities. When one screen opens another, the new start comes before
	 * the old stop, so the count stays above 0 and the flag stays true.
	 */
	private int started;

	public static ActivityTracker getInstance() {
		return INSTANCE;
	}

	public void register(Application application) {
		application.registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		started++;
		YfApplication.isForeground = true;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		started--;
		YfApplication.isForeground = started > 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
