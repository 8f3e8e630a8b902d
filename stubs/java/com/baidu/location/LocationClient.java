// Stand-in for the Baidu Location SDK's LocationClient (no registry serves the SDK and it needs the
// device's radios and Baidu's location service). There is no fix unless a test has set one with
// setFix; then start() hands that fix to the listeners later on the main thread, once, as the
// service would for a single-fix request, unless the client is stopped first.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static BDLocation fix;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    /** Sets the fix that every client started afterwards reports; null for none. For tests. */
    public static void setFix(BDLocation location) {
        fix = location;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        // The option is stored but never read, so a scan span asking for repeated fixes still gets
        // at most one per start, unlike the real client.
        this.option = option;
    }

    public void start() {
        started = true;
        final BDLocation location = fix;
        if (location == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
