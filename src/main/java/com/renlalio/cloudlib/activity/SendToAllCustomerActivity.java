/*
 * Lists the customers from three global lists in an expandable list with one group per list, lets
 * the user tick individual customers, and hands the phone numbers of the ticked ones to the
 * device's SMS app. The groups' child lists and the combined data list hold the same Customer
 * objects. As a result, a tick made through onChildClick is visible when onClick scans data.
 * sendSysSMS then joins the numbers into one smsto URI.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.adapter.PhoneGroupAdapter;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlib.bean.PhoneGroup;

import java.util.ArrayList;
import java.util.List;

public class SendToAllCustomerActivity extends Activity implements View.OnClickListener,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

	/**
	 * data concatenates temps, scals and designs in that order, and the send button filters this
	 * list.
	 */
	private List<Customer> data, temps, scals, designs;
	private TextView tvSendAll, tvQuit;
	private ExpandableListView exlist;
	private PhoneGroupAdapter exlist_adapter = null;
	private List<PhoneGroup> groups;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_client);
		initview();
	}

	private void initview() {
		exlist = (ExpandableListView) findViewById(R.id.phonelist);
		tvQuit = (TextView) findViewById(R.id.quit_btn);
		tvSendAll = (TextView) findViewById(R.id.sure_tv);

		tvQuit.setOnClickListener(this);
		tvSendAll.setOnClickListener(this);

		// init must run before the adapter is built, because it is what fills groups.
		init();
		exlist_adapter = new PhoneGroupAdapter(this, groups);
		exlist.setOnChildClickListener(this);
		exlist.setAdapter(exlist_adapter);

	}

	/**
	 * Worked example: with 2 temp, 3 scale and 0 design customers, data holds 5 entries and groups
	 * holds 3 groups with 2, 3 and 0 children. The child lists copy references, not customers, so
	 * flags set on them are shared with data.
	 */
	private void init() {
		temps = Global.getTempCustomers();
		scals = Global.getScaleCustomers();
		designs = Global.getDesignCustomers();
		data = new ArrayList<Customer>();
		data.addAll(temps);
		data.addAll(scals);
		data.addAll(designs);
		groups = new ArrayList<PhoneGroup>();
		List<Customer> group1_children = new ArrayList<Customer>();
		for (int i = 0; i < temps.size(); i++) {
			Customer c = temps.get(i);
			group1_children.add(c);
		}
		PhoneGroup phonegroup1 = new PhoneGroup(
				getString(R.string.SendToAllCustomerActivity_0), false,
				group1_children);
		List<Customer> group2_children = new ArrayList<Customer>();
		for (int i = 0; i < scals.size(); i++) {
			Customer c = scals.get(i);
			group2_children.add(c);
		}
		PhoneGroup phonegroup2 = new PhoneGroup(
				getString(R.string.SendToAllCustomerActivity_1), false,
				group2_children);
		List<Customer> group3_children = new ArrayList<Customer>();
		for (int i = 0; i < designs.size(); i++) {
			Customer c = designs.get(i);
			group3_children.add(c);
		}
		PhoneGroup phonegroup3 = new PhoneGroup(
				getString(R.string.SendToAllCustomerActivity_2), false,
				group3_children);
		groups.add(phonegroup1);
		groups.add(phonegroup2);
		groups.add(phonegroup3);

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		/** 准备更新孩子群集 */
		PhoneGroupAdapter.ExpandableListHolder holder = (PhoneGroupAdapter.ExpandableListHolder) v.getTag();
		// The checkbox view and the model flag are flipped together so the visible tick stays in
		// step with what the send button will find.
		holder.chkChecked.setChecked(!holder.chkChecked.isChecked());
		groups.get(groupPosition).children.get(childPosition).checked = !groups
				.get(groupPosition).children.get(childPosition).checked;
		// Returning false leaves the click to the list's default handling.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		System.out.println("----");
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.quit_btn) {
			this.onBackPressed();
		} else if (id == R.id.sure_tv) {
			Intent in = new Intent(this, SMSActivity.class);
			Bundle bu = new Bundle();
			List<Customer> cData = new ArrayList<Customer>();
			// Ticked customers are collected in data order: temp, then scale, then design.
			for (Customer customer : data) {
				if (customer.getChecked()) {
					cData.add(customer);
				}
			}

			sendSysSMS(cData);
		}

	}

	public void sendSysSMS(List<Customer> cumData) {
		String phones = "";
		for (int i = 0; i < cumData.size(); i++) {
			// Each number gets a trailing ';', so "111" and "222" become "111;222;". With nothing
			// ticked the URI is just "smsto:".
			phones += cumData.get(i).getCtel() + ";";
		}

		Uri uri = Uri.parse("smsto:" + phones);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.SendAllUserSMSActivity_7), Toast.LENGTH_LONG).show();
		}
	}
}
