/*
 * Binds customers to checkable rows for picking group SMS recipients. A row's checkbox adds its
 * customer to selectData or removes it. getView also reads selectData to restore the checked state
 * of recycled rows. So selectData is the one record of the selection, shared by binding, the
 * listener and callers of getSelectData.
 */
package com.renlalio.cloudlib.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlibrary.entity.Customer;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发短信适配器
 */
public class SendAllSmsAdapter extends BaseAdapter {
	List<Customer> listData = null;
	public List<Customer> selectData = null;
	private LayoutInflater inflater;
	/**
	 * Holds the holder of the row bound most recently; getView reassigns it on every call.
	 */
	ViewHolder holder;

	public SendAllSmsAdapter(Context context, List<Customer> data) {
		listData = data;
        selectData = new ArrayList<Customer>();
        inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.send_sms_adapter_layout,
					null);
			holder = new ViewHolder();
			holder.tvSendName = (TextView) convertView
					.findViewById(R.id.tv_sendall_name);
			holder.cbSendTip = (CheckBox) convertView
					.findViewById(R.id.cb_sendall_sms_tip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvSendName.setText(listData.get(position).getCname());
		// The checked state of a recycled checkbox is reset from selectData with no listener
		// attached, then the listener is set before any later state change on this row.
		holder.cbSendTip.setOnCheckedChangeListener(null);
		holder.cbSendTip.setChecked(selectData.contains(listData.get(position)));
		holder.cbSendTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Membership is tested with Customer's equals, both here and in the contains
					// check used when a row is bound.
					selectData.add(listData.get(position));
				} else {
					selectData.remove(listData.get(position));
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns the live selection list, so later checkbox clicks also change the list a caller
	 * already holds.
	 */
	public List<Customer> getSelectData() {
		return selectData;
	}

	/**
	 * Replaces the list that rows read when they are rebound. Rows already on screen keep their
	 * checked state until getView binds them again, and later clicks edit the new list.
	 */
	public void setSelectData(List<Customer> selectData) {
		this.selectData = selectData;
	}

	class ViewHolder {
		TextView tvSendName;
		TextView tvSendAddr;
		CheckBox cbSendTip;
	}
}
