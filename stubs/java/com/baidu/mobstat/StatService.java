// Stand-in for Baidu Mobstat's StatService (no registry serves the SDK; it reports usage to Baidu's
// statistics service, which can't be had). Every call is accepted and nothing is sent or kept.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    public static void onEventStart(Context context, String eventId, String label) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
