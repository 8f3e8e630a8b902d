/*
 * Adapter over a caller's list of Message objects; the list is held by reference, so delete also
 * removes the item from the caller's list.
 */
package com.renlalio.cloudlib.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Message;

import java.util.List;

/**
 * 消息列表: 标题、时间和内容，未读的消息标题加粗
 */
public class MessageAdapter extends BaseAdapter {

	private List<Message> messages;
	private LayoutInflater inflater;

	public MessageAdapter(List<Message> messages, Context context) {
		this.messages = messages;
		this.inflater = LayoutInflater.from(context);
	}

	/** 按数据库ID从列表中去掉一条消息 */
	public void delete(int messageId) {
		// Removes only the first message with that id; with no match the list is unchanged but the
		// view is still refreshed.
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).get_id() == messageId) {
				messages.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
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
		// The item id is the database id, not the position.
		return messages.get(position).get_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_message, parent, false);
		Message m = messages.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.message_title);
		title.setText(m.getTitle());
		// Bold when isNew() returns 0; it is set both ways on every bind so a recycled row does
		// not keep the previous style.
		title.getPaint().setFakeBoldText(m.isNew() == 0);
		((TextView) convertView.findViewById(R.id.message_time)).setText(m.getTime());
		((TextView) convertView.findViewById(R.id.message_content)).setText(m.getContent());
		return convertView;
	}
}
