/*
 * Settings screen showing the app version and an unread message count, with entries for messages
 * and more settings. The count is read from config on every resume, so a value changed in another
 * screen shows on return.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.YFConfig;

/**
 * 设置: 消息通知（有未读数时显示）和更多设置。
 * TAG 也是数据同步服务向更多设置发进度广播所用的 action
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Public so the sync service and the more-settings screen can share this exact action string.
	 */
	public static final String TAG = SettingActivity.class.getName();

	private TextView unread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.setting_message).setOnClickListener(this);
		findViewById(R.id.setting_more).setOnClickListener(this);
		unread = (TextView) findViewById(R.id.setting_message_unread);
		((TextView) findViewById(R.id.setting_version)).setText(Util.getVersionName(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Defaults to 0 when unset; zero or a negative count hides the badge.
		int count = YFConfig.instance().getInt("remind_xxtz", 0);
		unread.setText(String.valueOf(count));
		unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setting_message) {
			startActivity(new Intent(this, MessageActivity.class));
		} else if (v.getId() == R.id.setting_more) {
			startActivity(new Intent(this, SettingMoreActivity.class));
		}
	}
}
