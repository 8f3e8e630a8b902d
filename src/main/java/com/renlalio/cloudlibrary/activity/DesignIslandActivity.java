/*
 * Loads a web page whose address comes from a URL template in preferences, filled with the stored
 * user name and brand, adds a refresh label to the header and records an analytics event.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;

/**
 * 设计岛
 */
public class DesignIslandActivity extends WebviewActivity {

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        header.setRightText(getString(R.string.common_refresh));
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        String usernm = preferenceManager.getString("userName", "");
        String userbh = preferenceManager.getString("userBrand", "");
        // The two brand codes are matched case-insensitively and replaced by localized names; any
        // other code goes into the URL as stored.
        if ("SP".equalsIgnoreCase(userbh)) {
            userbh = getString(R.string.common_shangpin);
        } else if ("WY".equalsIgnoreCase(userbh)) {
            userbh = getString(R.string.common_weiyi);
        }
        String url = preferenceManager.getString(AppConstants.DESIGN_ISLAND_URL, "");
        // The template takes two arguments in this order: user name, then brand.
        url = String.format(url, usernm, userbh);

        webView.loadUrl(url);

        // 上传参数
        StatService.onEvent(this, "island", usernm, 1);
    }
}
