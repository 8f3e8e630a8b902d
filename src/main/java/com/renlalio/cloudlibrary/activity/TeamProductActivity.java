/*
 * Shows a fixed layout with the header titled from common_cloudapp_team; it reads no extras and
 * sets no listeners.
 */
package com.renlalio.cloudlibrary.activity;

import android.os.Bundle;

import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.res.R;

/**
 * 云应用团队: the measuring page's fixed team entry opens this page of the team's products.
 */
public class TeamProductActivity extends BaseActivity {

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_team_product);
		((YfHeader) findViewById(R.id.yfHeader)).setTitle(getString(R.string.common_cloudapp_team));
	}
}
