/*
 * Process-wide registry of open activities in the order they were added, kept in one list behind a
 * single instance. Additions, removals and lookups are synchronized on that instance, so calls
 * from different threads see one consistent list.
 */
package com.renlalio.cloudlibrary;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's open screens, oldest first; each BaseActivity adds itself when it is created and
 * leaves when it is destroyed.
 */
public class ActivityStack {

	private static final ActivityStack INSTANCE = new ActivityStack();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStack getInstance() {
		return INSTANCE;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** The newest screen, or null when none is open. */
	public synchronized Activity getCurrentActivity() {
		// The last entry is the most recently added screen.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/** The newest screen, or the application when no screen is open. */
	public Context getCurrentContext() {
		Activity activity = getCurrentActivity();
		// Falls back to the application, so callers get a Context even while no screen is open.
		return activity != null ? activity : YfApplication.getInstance();
	}

	/** Closes the screens opened after the newest screen of that class. */
	public synchronized void popTo(Class<?> activityClass) {
		// Walks from newest to oldest and stops at the first instance of the class, which stays
		// open; if none matches, every screen is finished. finish only asks a screen to close, and
		// entries leave the list later through removeActivity, so the indices stay valid during
		// the loop.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (activityClass.isInstance(activity)) {
				return;
			}
			activity.finish();
		}
	}
}
