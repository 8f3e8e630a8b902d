/*
 * Shows one push message's title, time and content. The values come from the saved state when the
 * activity is recreated, otherwise from the launching intent's "title", "content" and "time"
 * extras. onSaveInstanceState stores them under the same keys, and onNewIntent replaces them when
 * a new message arrives while the screen is open.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renlalio.res.R;

/**
 * show the message detail.
 *
 */
public class PushMessageDetailActivity extends BaseActivity {

	private TextView titleView;
	private TextView timeView;
	private TextView contentView;
	private String title;
	private String content;
	private String time;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_detail);
		titleView = (TextView) findViewById(R.id.message_title);
		timeView = (TextView) findViewById(R.id.message_time);
		contentView = (TextView) findViewById(R.id.message_content);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Saved state wins over the intent, so after recreation the message last shown, including
		// one delivered through onNewIntent, is restored rather than the original extras.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			content = savedInstanceState.getString("content");
			time = savedInstanceState.getString("time");
		} else {
			Intent intent = getIntent();
			title = intent.getStringExtra("title");
			content = intent.getStringExtra("content");
			time = intent.getStringExtra("time");
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("content", content);
		outState.putString("time", time);
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		// Relies on initViews and initData having already set the views and fields.
		titleView.setText(title);
		timeView.setText(time);
		contentView.setText(content);
	}

	// new Intent added
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new message, and updating the fields
		// lets onSaveInstanceState keep it.
		setIntent(intent);
		Intent intent2 = getIntent();
		title = intent2.getStringExtra("title");
		content = intent2.getStringExtra("content");
		time = intent2.getStringExtra("time");
		titleView.setText(title);
		timeView.setText(time);
		contentView.setText(content);
	}

}
