/*
 * Receiver for push service callbacks. Pass-through messages are parsed from JSON, mapped to an
 * internal type, dispatched to PushActions, and, when the SETTING_PUSH preference is on, saved to
 * MessageDB and shown as a notification. Notifications that arrive are recorded through
 * parseMessage without posting a notification of its own, and a tapped notification is turned back
 * into an Intent and started. Bind results store the push binding on the CloudUser, a successful
 * unbind clears the bound flag, and the tag callbacks only show debug toasts. The static
 * notificationId counter is shared by every notification this receiver posts.
 */
package com.renlalio.cloudlibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.renlalio.cloudlibrary.activity.HomepageActivity;
import com.renlalio.cloudlibrary.activity.OrderManageActivity;
import com.renlalio.cloudlibrary.activity.PushMessageDetailActivity;
import com.renlalio.cloudlibrary.activity.WebviewActivity;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.cloudlibrary.dao.MessageDB;
import com.renlalio.cloudlibrary.dao.PushActions;
import com.renlalio.cloudlib.bean.Message;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.LogUtil;
import com.renlalio.common.utils.TimeUtil;
import com.renlalio.res.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。 onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调；onUnbind是stopWork接口的返回值回调。
 */
public class YfPushMessageRceiver extends PushMessageReceiver {

    /**
     * TAG to Log
     */
    public static final String TAG = "YfPushMessageRceiver";
    /**
     * Shared by all receiver instances: each notification uses the current value as its
     * PendingIntent request code and the incremented value as its notification id, so the first
     * one gets request code 0 and id 1.
     */
    public static int notificationId = 0;

    /**
     * 绑定请求的结果通过onBind返回。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值
     * @param appid     应用id
     * @param userId    应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        LogUtil.d("logstr", "errorCode:" + errorCode + "appid:" + appid +
                "userId:" + userId + "channelId:" + channelId
                + "requestId:" + requestId);
        // The binding is stored only when both ids are non-empty; a callback without them leaves
        // any earlier binding untouched.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(channelId)) {
            ((YfApplication) context.getApplicationContext()).getCloudUser()
                    .savePushBinding(userId, channelId);
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        LogUtil.d("lpf message", message + "");
        // A null or empty payload is ignored without logging beyond the line above.
        if (!TextUtils.isEmpty(message)) {
            try {
                // The payload needs title, description and a custom_content object holding type
                // and pid; if any is missing, getString or getJSONObject throws, the catch below
                // takes it, and nothing is stored or shown.
                JSONObject jsonObject = new JSONObject(message);
                String title = jsonObject.getString("title");
                String description = jsonObject.getString("description");
                JSONObject customContent = jsonObject
                        .getJSONObject("custom_content");
                String type = customContent.getString("type");
                String pid = customContent.getString("pid");
                Message messageBean = new Message();
                messageBean.setTitle(title);
                messageBean.setContent(description);
                String time = TimeUtil
                        .getCurrentTime();
                messageBean.setTime(time);
                messageBean.setExtraString(pid);
                // The stored type is the mapped one, so a raw "3" is saved and handled as an order
                // message of type "1".
                String realType = getMessageType(type);
                messageBean.setType(realType);
                if ("4".equals(realType)) {
                    PushActions.handlePidMessage(context, pid);
                } else if ("2".equals(realType)) {
                    PushActions.refreshHome(context, null, false);
                } else if ("1".equals(realType)) {
                    PushActions.handleOrderMessage();
                }
                if (PreferenceManager.getInstance().getBoolean(
                        "SETTING_PUSH", true)) {
                    MessageDB messageDB = new MessageDB(context);
                    messageDB.insertMessage(messageBean);
                    // The intent is chosen from the raw type, not realType: a raw "3" is stored as
                    // "1" but opens PushMessageDetailActivity, while "22" and "99" are stored as
                    // "0" yet get their own intents.
                    Intent intent = getIntentByType(type, messageBean);
                    showNotification(context, intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does the same type mapping, dispatch and storage as onMessage, but posts no notification and
     * builds no intent.
     */
    private void parseMessage(Context context, String title,
                              String description, String pid, String type) {
        LogUtil.d("parseMessage", pid);
        Message messageBean = new Message();
        messageBean.setTitle(title);
        messageBean.setContent(description);
        String time = TimeUtil
                .getCurrentTime();
        messageBean.setTime(time);
        messageBean.setExtraString(pid);
        String realType = getMessageType(type);
        messageBean.setType(realType);
        if ("4".equals(realType)) {
            PushActions.handlePidMessage(context, pid);
        } else if ("2".equals(realType)) {
            PushActions.refreshHome(context, null, false);
        } else if ("1".equals(realType)) {
            PushActions.handleOrderMessage();
        }
        if (PreferenceManager.getInstance().getBoolean(
                "SETTING_PUSH", true)) {
            MessageDB messageDB = new MessageDB(context);
            messageDB.insertMessage(messageBean);
        }
    }

    /**
     * Maps "1" and "3" to "1" and keeps "2" and "4"; any other value, null included, becomes "0".
     */
    private String getMessageType(final String type) {
        if ("1".equals(type) || "3".equals(type)) {
            return "1";
        } else if ("2".equals(type)) {
            return "2";
        } else if ("4".equals(type)) {
            return "4";
        }
        return "0";
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context       上下文
     * @param title         推送的通知的标题
     * @param description   推送的通知的描述
     * @param customContent 自定义内容，json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContent) {
        LogUtil.d("onNotificationClicked", customContent + "");
        try {
            // Missing pid or type makes getString throw a JSONException, which is only printed, so
            // the tap then opens nothing.
            JSONObject jsonObject = new JSONObject(customContent);
            String pid = jsonObject.getString("pid");
            String type = jsonObject.getString("type");
            Message message = new Message();
            message.setTitle(title);
            message.setContent(description);
            String time = TimeUtil
                    .getCurrentTime();
            message.setTime(time);
            message.setExtraString(pid);
            message.setType(getMessageType(type));
            Intent intent = getIntentByType(type, message);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context       上下文
     * @param title         推送的通知的标题
     * @param description   推送的通知的描述
     * @param customContent 自定义内容，json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContent) {
        LogUtil.d("onNotificationClicked", customContent + "");
        try {
            JSONObject jsonObject = new JSONObject(customContent);
            String pid = jsonObject.getString("pid");
            String type = jsonObject.getString("type");
            // Arrived notifications take the parseMessage path, so they are stored and dispatched
            // but no second notification is posted.
            parseMessage(context, title, description, pid, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码
     * @param successTags 设置成功的tag
     * @param failTags   设置失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        // Tag callbacks change no state; they only show the result as a long toast.
        showDebugToast(context, responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param successTags 成功删除的tag
     * @param failTags  删除失败的tag
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        showDebugToast(context, responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param tags      当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        showDebugToast(context, responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示从云推送解绑定成功
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        LogUtil.d(TAG, "onUnbind success");
        // Only a successful unbind clears the bound flag; a failed one leaves it as it was.
        if (errorCode == 0) {
            BusinessUtils.setPushBound(context,
                    false);
        }
    }

    private Intent getIntentByType(String type, Message message) {
        // The application context is used for the component classes, so the intent can be built
        // without the receiver's context.
        Context context = YfApplication.getInstance();
        Intent intent = new Intent();
        // showNotification reads the title and content back from these extras.
        intent.putExtra("title", message.getTitle());
        intent.putExtra("time", message.getTime());
        intent.putExtra("content", message.getContent());
        if ("1".equals(type)) {//订单消息
            intent.setClass(context, OrderManageActivity.class);
            intent.putExtra("refresh", true);
        } else if ("2".equals(type) || "4".equals(type)) {
            intent.setClass(context, HomepageActivity.class);
        } else if ("22".equals(type)) {
            // For type "22" the message content must hold a URI; it is opened with ACTION_VIEW and
            // no explicit target class.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(message.getContent()));
        } else if ("99".equals(type)) {
            intent.setClass(context, WebviewActivity.class);
            // For type "99" the pid stored as the extra string is passed to the web view as its
            // url.
            intent.putExtra("url", message.getExtraString());
        } else {
            intent.setClass(context, PushMessageDetailActivity.class);
        }
        return intent;
    }

    private void showNotification(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        // With flags 0, a PendingIntent whose intent matches an existing one apart from its extras
        // and has the same request code is reused with its old extras; the changing notificationId
        // keeps each notification's extras separate.
        PendingIntent pitAction = PendingIntent.getActivity(context,
                notificationId, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.cloudapp)
                .setTicker(content).setContentTitle(title).setContentText(content).setContentIntent(pitAction)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true);

        Notification notification = builder.build();
        // The default vibration and sound are added on top of what the builder set.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        // The counter is incremented between creating the PendingIntent and calling notify, which
        // is why the two ids differ by one.
        notificationId++;

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, notification);
    }

    // 用来在页面上显示log
    private void showDebugToast(Context context, String text) {

        // Prefixes the text with the time of day, for example "14-05-09: onSetTags errorCode=0
        // ...".
        String ts = new SimpleDateFormat("HH-mm-ss").format(new Date());

        text = ts + ": " + text;
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
