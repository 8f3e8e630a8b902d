/*
 * Loads the user's works page in the inherited web view, with the header hidden and web history
 * enabled. The URL is built from a string resource formatted with user name, usernm, brand, token
 * and device serial, in that order.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.view.View;

import com.renlalio.res.R;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.DeviceInfo;

/**
 * 我的作品
 */
public class MyWorksActivity extends WebviewActivity {

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		useWebHistory=true;
		header.setVisibility(View.GONE);
		PreferenceManager pm = PreferenceManager.getInstance();
		String userName = pm.getString("userName", "");
		String userNm = pm.getString("usernm", "");
		String userToken = pm.getString("userToken", "");
        String userBrand = pm.getString("userBrand", "");
		String deviceSNCode=DeviceInfo.getDeviceSn(this);
		String url = getString(R.string.key_url_wdzp, userName, userNm, userBrand,userToken,deviceSNCode);
		webView.loadUrl(url);
	}
}
