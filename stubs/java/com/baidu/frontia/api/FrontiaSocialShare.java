// Stand-in for Baidu Frontia's FrontiaSocialShare (no registry serves the SDK; sharing goes through
// Baidu's cloud and the WeChat app, neither of which can be had). share() shares nothing: its
// listener is told, later on the main thread, that the share failed.
package com.baidu.frontia.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class FrontiaSocialShare {

    private static final int ERROR_NO_SERVICE = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private View parentView;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    /**
     * The client id is dropped in this stub; the real share registers it for that platform.
     */
    public void setClientId(String mediaType, String clientId) {
    }

    public void share(FrontiaSocialShareContent content, final String mediaType,
                      final FrontiaSocialShareListener listener, boolean showContent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(ERROR_NO_SERVICE, "no share service for " + mediaType);
            }
        });
    }
}
