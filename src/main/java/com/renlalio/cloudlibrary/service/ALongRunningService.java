/*
 * Runs each start request for a subclass while holding ServiceLock. onCreate initializes and
 * registers the service with the lock, onStartCommand brackets processIntent with acquire and
 * release, and onDestroy unregisters it.
 */
package com.renlalio.cloudlibrary.service;

import android.app.Service;
import android.content.Intent;

/**
 * Abstract long running service.
 *
 */
public abstract class ALongRunningService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceLock.init(getApplicationContext());
        ServiceLock.onServiceCreated();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The release in finally runs even if processIntent throws, so the lock is always freed.
        ServiceLock.acquire();
        try {
            processIntent(intent);
        } finally {
            ServiceLock.release();
        }
        // START_NOT_STICKY means the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Handles one start intent while the lock is held.
     *
     * @param intent the intent
     */
    protected abstract void processIntent(Intent intent);

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceLock.onServiceDestroyed();
    }
}
