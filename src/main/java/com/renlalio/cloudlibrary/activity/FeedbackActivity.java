/*
 * Opens the feedback web page in the inherited web view, after setting the header title. The URL
 * is filled from a template in preferences with user and device details, and an analytics event
 * tagged with the user name is recorded.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.res.R;

/**
 * 意见反馈
 */
public class FeedbackActivity extends WebviewActivity {

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        header.setTitle(getString(R.string.FeedbackActivity_feedback));
        // 获取有用参数
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        String username = preferenceManager.getString("userName", "");
        String usernm = preferenceManager.getString("usernm", "");
        String branch = preferenceManager.getString("userBrand", "");// 所属品牌
        String notiUserId = preferenceManager.getString("notiUserID", "");
        String deviceInfo = DeviceInfo.getDeviceInfo(this);
        String url = preferenceManager.getString(AppConstants.FEEDBACK_URL, "");
        // Five values fill the template in this order: userName, usernm, userBrand, device info,
        // notiUserID; the stored template must use the same order.
        url = String.format(url, username, usernm, branch, deviceInfo, notiUserId);

        webView.loadUrl(url);
        // 上传参数
        StatService.onEvent(this, "feedback", username, 1);
    }
}
