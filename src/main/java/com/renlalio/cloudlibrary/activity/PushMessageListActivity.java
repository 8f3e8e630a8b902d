/*
 * Lists stored push messages and lets the user open or delete them. handleIntent clears the
 * "remind_xxtz" counter, loads one page from MessageDB and wires tap and long-press handlers. A
 * tap opens PushMessageDetailActivity with the message's extras. A long press or the header's
 * right button opens showDeleteDialog, which deletes one message by id or all of them.
 */
package com.renlalio.cloudlibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.adapter.MessageAdapter;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlibrary.dao.MessageDB;
import com.renlalio.cloudlib.bean.Message;
import com.renlalio.common.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * show push messages list.
 *
 */
public class PushMessageListActivity extends BaseActivity {

	private YfHeader header;
	private ListView messageList;
	private TextView emptyView;
	private MessageAdapter adapter;
	/**
	 * With offset 0 and pageSize 15, only the first 15 rows returned by queryPage are shown;
	 * nothing here advances offset.
	 */
	private int offset = 0;// the offset of load from DB
	private int pageSize = 15;// the number of message load from DB each time.
	/**
	 * Replaced by the loaded page; the item listeners index it by the clicked position.
	 */
	private List<Message> messages = new ArrayList<Message>();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message);
		messageList = (ListView) findViewById(R.id.message_list);
		emptyView = (TextView) findViewById(R.id.txt_no_data);
		header = (YfHeader) findViewById(R.id.yfHeader);
		header.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 tells showDeleteDialog to delete every message.
				showDeleteDialog(
						getString(R.string.PushMessageListActivity_sure_to_delete_all), -1);
			}
		});
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		// clear the reminder
		AppPreferences.getInstance().putInt("remind_xxtz", 0);

		// Listeners are attached only when at least one message exists; with none, the list is
		// hidden and the empty text shown.
		messages = new MessageDB(this).queryPage(offset, pageSize);
		if (messages.size() > 0) {
			adapter = new MessageAdapter(messages, this);
			messageList.setAdapter(adapter);

			messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(PushMessageListActivity.this,
							PushMessageDetailActivity.class);
					// "_id" is passed along, but PushMessageDetailActivity reads only title, time
					// and content.
					intent.putExtra("_id", messages.get(position).get_id());
					intent.putExtra("title", messages.get(position).getTitle());
					intent.putExtra("time", messages.get(position).getTime());
					intent.putExtra("content", messages.get(position)
							.getContent());
					startActivity(intent);
				}
			});

			messageList
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {

							// delete message
							final int _id = messages.get(position).get_id();
							showDeleteDialog(
									getString(R.string.PushMessageListActivity_sure_to_delete),
									_id);
							return true;
						}
					});
		} else {
			// no message received yet
			messageList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void showDeleteDialog(String message, final int _id) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.common_tip));
		alert.setMessage(message);
		// Back and outside taps cannot close the dialog, so the user must choose confirm or
		// cancel.
		alert.setCancelable(false);
		alert.setPositiveButton(R.string.common_comfirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// delete
						MessageDB messageDB = new MessageDB(
								PushMessageListActivity.this);
						// A positive id deletes one row from the database and the adapter, hiding
						// the list once the adapter is empty; -1 clears the whole table and hides
						// the list without touching the adapter; 0 and other negative ids do
						// nothing.
						if (_id > 0) {
							messageDB.deleteById(_id);
							adapter.removeById(_id);
							if (adapter.getCount() == 0) {
								messageList.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							}
						} else if (_id == -1) {
							// delete all
							messageDB.deleteAll();
							messageList.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				});
		// A null listener just dismisses the dialog.
		alert.setNegativeButton(R.string.common_cancel, null);
		alert.show();
	}

}
