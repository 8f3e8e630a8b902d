/*
 * Binds push messages to item_message rows, showing title, time, content and an unread mark.
 * Binding a message whose isNew() is 0 shows the mark and stores the message as read through
 * MessageDB. The in-memory Message keeps its value, so the mark stays while this list lives.
 * removeById edits the same list the adapter was given.
 */
package com.renlalio.cloudlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlalio.cloudlibrary.dao.MessageDB;
import com.renlalio.cloudlib.bean.Message;
import com.renlalio.res.R;

import java.util.Iterator;
import java.util.List;

/**
 * The rows of the push message list. An unread message keeps its mark while the list is open and
 * is stored as read once its row has been shown.
 */
public class MessageAdapter extends BaseAdapter {

	private List<Message> messages;
	private Context context;
	private LayoutInflater inflater;

	public MessageAdapter(List<Message> messages, Context context) {
		this.messages = messages;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the messages' database ids, the same ids removeById matches.
		return messages.get(position).get_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, parent, false);
		}
		Message message = messages.get(position);
		((TextView) convertView.findViewById(R.id.message_title)).setText(message.getTitle());
		((TextView) convertView.findViewById(R.id.message_time)).setText(message.getTime());
		((TextView) convertView.findViewById(R.id.message_content)).setText(message.getContent());
		View unread = convertView.findViewById(R.id.message_unread);
		// A value of 0 marks an unread message here. Because the in-memory value never changes,
		// every bind of such a row writes the read state to the database again.
		if (message.isNew() == 0) {
			unread.setVisibility(View.VISIBLE);
			new MessageDB(context).markReadById(message.get_id());
		} else {
			unread.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Drops the message with this database id from the list.
	 */
	public void removeById(int id) {
		Iterator<Message> iterator = messages.iterator();
		while (iterator.hasNext()) {
			// Removing through the iterator drops every message with this id without a
			// ConcurrentModificationException.
			if (iterator.next().get_id() == id) {
				iterator.remove();
			}
		}
		notifyDataSetChanged();
	}
}
