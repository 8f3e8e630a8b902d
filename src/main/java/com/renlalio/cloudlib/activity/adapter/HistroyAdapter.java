/*
 * Lists saved login users by name, each row with a delete control. getView reuses a row's holder
 * through the view tag. A click on a row's delete control removes that user through the shared
 * LoginDBManger and from the in-memory list, then redraws the list.
 */
package com.renlalio.cloudlib.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.YFUser;
import com.renlalio.cloudlib.db.LoginDBManger;

import java.util.List;

public class HistroyAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<YFUser> users;
	private Context mContext;
	private LoginDBManger manger;
	
	/**
	 * The users list is stored as passed, so deletions made from rows also change the caller's
	 * list.
	 */
	public HistroyAdapter(Context mContext,List<YFUser> users,LoginDBManger manger){
		this.mContext = mContext;
		this.manger = manger;
		this.users = users;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LoginHolder holder = new LoginHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_histroy, null);	
			holder.tv_text = (TextView) convertView.findViewById(R.id.histroy_text);
			holder.tv_draw = (TextView) convertView.findViewById(R.id.histroy_del);
			convertView.setTag(holder);
		}else{
			holder = (LoginHolder) convertView.getTag();
		}
		
		holder.tv_text.setText(users.get(position).getDr_Name());
		holder.tv_draw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user is read and deleted from the store before it leaves the list, because
				// removing it first would shift later items down and the index would name a
				// different user.
				manger.deleteOldPerson(users.get(position));
				users.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	 class LoginHolder {
		TextView tv_text,tv_draw;
	}
	
	
}
