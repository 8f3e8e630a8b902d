/*
 * Shows the messages stored in MessageDB as a list, fetching one page with offset LIMIT and size
 * PAGESIEZE, and lets the user open or delete them. Tapping a row sends its id, title, time and
 * content to MessageDetailActivity. A long press on a row, or the header's right button, opens
 * showConfirmDialog, which on OK deletes one message or all of them and swaps the list for the
 * no-data text once nothing is left. The MessageDB created in onCreate is shared by every listener
 * and by the dialog.
 */
package com.renlalio.cloudlib.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.adapter.MessageAdapter;
import com.renlalio.cloudlib.bean.Message;
import com.renlalio.cloudlib.db.MessageDB;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 * 
 */
public class MessageActivity extends BaseActivity {

	/**
	 * Passed as the two paging arguments of getMessageList; nothing here changes them, so the list
	 * is loaded once with 0 and 15.
	 */
	private int LIMIT = 0;
	private int PAGESIEZE = 15;
	/**
	 * Replaced by the database result in onCreate; the click listeners look rows up by position in
	 * this list, so its order must match the adapter's rows.
	 */
	private List<Message> msgs = new ArrayList<Message>();

	private ListView list;
	/**
	 * Assigned only when the first load returns messages, so it stays null on an empty screen;
	 * per-row deletion through the adapter can only start from a long press, which is registered
	 * only in that branch.
	 */
	MessageAdapter adapter;
	private TextView txt_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		list = (ListView) findViewById(R.id.message_list);
		txt_no_data = (TextView) findViewById(R.id.txt_no_data);
		// Resets the "remind_xxtz" counter in YFConfig to 0 as soon as the screen opens.
		YFConfig.instance().putInt("remind_xxtz", 0);
		// Declared final so the anonymous listeners and showConfirmDialog all use this same
		// instance.
		final MessageDB db = new MessageDB(MessageActivity.this);
		msgs = db.getMessageList(LIMIT, PAGESIEZE);
		if (msgs.size() > 0) {
			adapter = new MessageAdapter(msgs, MessageActivity.this);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(MessageActivity.this,
							MessageDetailActivity.class);
					intent.putExtra("_id", msgs.get(position).get_id()); // 传给详情页
					intent.putExtra("title", msgs.get(position).getTitle()); // 传给详情页
					intent.putExtra("time", msgs.get(position).getTime()); // 传给详情页
					intent.putExtra("content", msgs.get(position).getContent());// 传给详情页
					startActivity(intent);
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Reads the database id of the pressed row; returning true consumes the long
					// press so no normal click follows it.
					final int _id = msgs.get(position).get_id();
					showConfirmDialog(getString(R.string.MessageActivity_0), _id, db);
					return true;
				}
			});

		} else {
			list.setVisibility(View.GONE);
			txt_no_data.setVisibility(View.VISIBLE);
		}
		
		/* 删除操作 */
		Header header = (Header) findViewById(R.id.header);
		header.setRightText(getString(R.string.MessageActivity_1));
		header.setRightVisible(View.VISIBLE);
		header.setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showConfirmDialog(getString(R.string.MessageActivity_2), -1, db);
			}
		});
	}

	/**
	 * id above 0 deletes that one message, id -1 deletes every message, and any other value does
	 * nothing on OK; the dialog cannot be cancelled, so the user must pick OK or cancel.
	 */
	private void showConfirmDialog(String content, final int id, final MessageDB db){
		AlertDialog.Builder dg = new AlertDialog.Builder(MessageActivity.this);
		dg.setTitle(getString(R.string.MessageActivity_3));
		dg.setMessage(content);
		dg.setCancelable(false);
		dg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(id > 0) {
					db.delMessage(id);
					// Removing the row from the adapter refreshes the list without a reload; when
					// the count reaches 0 the no-data text is shown instead.
					adapter.delete(id);
					if(adapter.getCount() == 0){
						list.setVisibility(View.GONE);
						txt_no_data.setVisibility(View.VISIBLE);
					}
				} else if(id == -1){
					// Uses only the database and the views, never the adapter, so it also works
					// when the screen opened empty and the adapter is null.
					db.delAllMessage();
					list.setVisibility(View.GONE);
					txt_no_data.setVisibility(View.VISIBLE);
				}
			}
		});
		// An empty handler, so cancel just closes the dialog.
		dg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dg.show();
	}
	
}
