// Stand-in for Baidu Push's PushManager (no registry serves the SDK; the push service and its server
// can't be had). startWork, stopWork and enableLbs only record the state that they ask for. In the
// place of the server, deliverMessage and deliverNotification let a test or a start class push
// something: they send the broadcast that the service sends to the app's push receiver
// (PushMessageReceiver), and nothing else.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static boolean working;
    private static String apiKey;
    private static boolean lbsEnabled;

    /**
     * No bind request is sent, so the receiver's onBind is never called; the real SDK binds to its
     * server and reports the result there.
     */
    public static void startWork(Context context, int loginType, String key) {
        working = true;
        apiKey = key;
    }

    public static void stopWork(Context context) {
        working = false;
    }

    public static void enableLbs(Context context) {
        lbsEnabled = true;
    }

    public static boolean isPushEnabled(Context context) {
        return working;
    }

    /** A pass-through message, as the server sends it; the receiver gets it in onMessage. */
    public static void deliverMessage(Context context, String message, String customContent) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message)
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent));
    }

    /**
     * A notification that the service showed (onNotificationArrived) or, with clicked, that the user
     * tapped (onNotificationClicked).
     */
    public static void deliverNotification(Context context, String title, String description,
                                           String customContent, boolean clicked) {
        Intent intent = clicked
                ? new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK)
                : new Intent(PushMessageReceiver.ACTION_RECEIVE)
                        .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_NOTIFICATION_ARRIVED);
        context.sendBroadcast(intent
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TITLE, title)
                .putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, description)
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent));
    }
}
