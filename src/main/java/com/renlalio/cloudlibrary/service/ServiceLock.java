/*
 * Shares one reference-counted partial wake lock among services. init creates it once, services
 * count themselves in and out, and acquire and release pair up around each piece of work. init
 * must run before acquire, release or onServiceDestroyed, since those use wakeLock without a null
 * check.
 */
package com.renlalio.cloudlibrary.service;

import android.content.Context;
import android.os.PowerManager;

/**
 * The wake lock of the long-running services: held while one of them handles a start, and let go
 * entirely once the last of them is destroyed.
 */
class ServiceLock {

	private static PowerManager.WakeLock wakeLock;
	private static int services;

	static synchronized void init(Context context) {
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cloudlibrary:service");
			// With reference counting, each acquire needs its own release, which is why
			// onServiceDestroyed loops until the lock is no longer held.
			wakeLock.setReferenceCounted(true);
		}
	}

	static synchronized void onServiceCreated() {
		services++;
	}

	static synchronized void acquire() {
		wakeLock.acquire();
	}

	static synchronized void release() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	static synchronized void onServiceDestroyed() {
		services--;
		// At zero, the loop drops every outstanding acquire; "<= 0" also covers more destroys than
		// creates.
		if (services <= 0) {
			while (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}
}
