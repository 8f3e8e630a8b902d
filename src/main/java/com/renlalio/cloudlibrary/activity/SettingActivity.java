/*
 * Pairs each preference key with the switch at the same index and loads its stored value, which is
 * true when unset. Every toggle is written straight back to PreferenceManager. Only the push key
 * also calls PushActions.switchPush.
 */
package com.renlalio.cloudlibrary.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.renlalio.cloudlibrary.dao.PushActions;
import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;

/**
 * The software settings: one switch per setting that the screens read, on by default; the push
 * switch also starts or stops the push service.
 */
public class SettingActivity extends BaseActivity {

	/**
	 * KEYS and SWITCH_IDS are matched by index, so both arrays must keep the same order and
	 * length.
	 */
	private static final String[] KEYS = {"SETTING_PUSH", "SETTING_HIGHQUALITY", "SETTING_PICMODE",
			"SETTING_BURST", "SETTING_USERCAM"};
	private static final int[] SWITCH_IDS = {R.id.setting_switch_push, R.id.setting_switch_highquality,
			R.id.setting_switch_picmode, R.id.setting_switch_burst, R.id.setting_switch_capture};

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_soft_setting);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		final PreferenceManager pm = PreferenceManager.getInstance();
		for (int i = 0; i < KEYS.length; i++) {
			final String key = KEYS[i];
			CompoundButton switchButton = (CompoundButton) findViewById(SWITCH_IDS[i]);
			// The stored value is set before the listener is attached, so loading it neither
			// writes it back nor switches push.
			switchButton.setChecked(pm.getBoolean(key, true));
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					pm.putBoolean(key, isChecked);
					if ("SETTING_PUSH".equals(key)) {
						PushActions.switchPush(SettingActivity.this, null, isChecked);
					}
				}
			});
		}
	}
}
