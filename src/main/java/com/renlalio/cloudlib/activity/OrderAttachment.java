/*
 * Lists the names of the attachments passed in the intent and opens the chosen one with an
 * ACTION_VIEW intent on a URL built from the configured pattern, the order code and the
 * attachment's fid.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Attachment;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单的附件列表: 点一个附件，用附件地址（key_url_attache，填入订单号和附件ID）打开它
 */
public class OrderAttachment extends BaseActivity {

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_attachment);
		final String code = getIntent().getStringExtra("code");
		// Expected as a serialized list of Attachment; the cast is unchecked, so the element type
		// is not verified here.
		final List<Attachment> attachments = (List<Attachment>) getIntent().getSerializableExtra("attachments");
		ListView list = (ListView) findViewById(R.id.attachment_list);
		TextView noData = (TextView) findViewById(R.id.txt_no_data);
		// A null or empty list shows the no-data text and returns, so the list gets no adapter or
		// click listener.
		if (attachments == null || attachments.size() == 0) {
			list.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			return;
		}
		// names keeps the order of attachments, so a clicked position indexes both.
		List<String> names = new ArrayList<String>();
		for (Attachment a : attachments) {
			names.add(a.getName());
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pattern receives the order code first and the fid second; a missing config
				// entry gives an empty pattern and so an empty URL.
				String url = String.format(YFConfig.instance().get(Key.KEY_URL_ATTACHE, ""), code,
						attachments.get(position).getFid());
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
