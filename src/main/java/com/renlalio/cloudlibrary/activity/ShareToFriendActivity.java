/*
 * Builds the share text once in handleIntent from a configured download address and shows it. The
 * share button sends the same text through the system chooser as an ACTION_SEND of plain text.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;

/**
 * Shows the text that recommends the app with its download address, and hands it to the apps
 * that can send text.
 */
public class ShareToFriendActivity extends BaseActivity {

	private TextView shareText;
	private String text;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share_to_friend);
		shareText = (TextView) findViewById(R.id.share_text);
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		// The address comes from the configuration under "key_url_app_share", with the bundled
		// string resource used when none is stored.
		String url = PreferenceManager.getInstance().getConfigString("key_url_app_share",
				getString(R.string.key_url_app_share));
		text = getString(R.string.ShareToFriendActivity_text, url);
		shareText.setText(text);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, text);
				// The chooser lists every app that accepts text/plain and asks each time, even if
				// a default was picked before.
				startActivity(Intent.createChooser(send, getString(R.string.ShareToFriendActivity_share)));
			}
		});
	}
}
