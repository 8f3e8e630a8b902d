/*
 * Stores the application context in a static field in onCreate, so getAppContext returns null only
 * before that point. The GC is built on the first getGC call. If building it throws, the trace is
 * printed, null is returned and the next call tries again. addRef only counts upward.
 */
package com.renlalio.cloudlib.drawing;

import android.app.Application;
import android.content.Context;

/**
 * Application base of both programs: it holds the one GC (global objects of the drawing screens)
 * and a count of the screens that initialised it.
 */
public abstract class GCApp extends Application {
	private static Context appContext_ = null;
	public static boolean isOnline = false;
	private GC gc_ = null;
	private int refCount_ = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext_ = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext_;
	}

	/**
	 * The GC is created lazily and cached for the life of the application.
	 */
	public GC getGC() {
		if (gc_ == null) {
			try {
				gc_ = GC.create(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return gc_;
	}

	/**
	 * Returns the count after the increment, so the first caller gets 1.
	 */
	public int addRef() {
		return ++refCount_;
	}

	public int getRefCount() {
		return refCount_;
	}
}
