/*
 * Shows one message from intent extras and marks it read in MessageDB, both when the screen is
 * created and when a new intent reaches an existing instance.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Message;
import com.renlalio.cloudlib.db.MessageDB;

/**
 * 消息详情: 显示消息列表或通知传来的标题、时间、内容，并把这条消息标为已读
 */
public class MessageDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		showMessage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the message now on screen.
		setIntent(intent);
		showMessage(intent);
	}

	private void showMessage(Intent intent) {
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		((TextView) findViewById(R.id.message_title)).setText(title);
		((TextView) findViewById(R.id.message_time)).setText(intent.getStringExtra("time"));
		((TextView) findViewById(R.id.message_content)).setText(content);

		MessageDB db = new MessageDB(this);
		int id = intent.getIntExtra("_id", -1);
		// Marks by database id when one is given; otherwise, when title and content both exist, by
		// a Message built from them. With neither, nothing is marked.
		if (id >= 0) {
			db.markMessageReaded(id);
		} else if (title != null && content != null) {
			Message m = new Message();
			m.setTitle(title);
			m.setContent(content);
			db.markMessageReaded(m);
		}
	}
}
