/*
 * Help page built on the shared web view screen. After the base setup it turns on history-aware
 * back, zoom and a refresh button, builds the page address from a stored template, loads it, and
 * reports a viewHelp event to Baidu Mobstat with the user name as label.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.webkit.WebSettings;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.res.R;

/**
 * 使用帮助
 */
public class UsageHelpActivity extends WebviewActivity {
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        useWebHistory = true;

        // 设置网页缩放
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

        header.setTitle(getString(R.string.common_usage_help));
        header.setRightText(getString(R.string.common_refresh));
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        String brand = preferenceManager.getString("userBrand", "");
        String userName = preferenceManager.getString("userName", "");
        String phoneTypeCode = DeviceInfo.getPhoneTypeCode(this);
        // The stored template's format specifiers receive the saved brand first and then the
        // device's phone type code.
        String url = String.format(PreferenceManager.getInstance().getString(AppConstants.HELP_URL_KEY, ""),
                brand, phoneTypeCode);
        webView.loadUrl(url);

        StatService.onEvent(this, "viewHelp", userName, 1);
    }
}
