/*
 * Reads the order code and a serialized attachment list from the intent and shows the code as the
 * header subtitle. Attachment names are listed in Android's plain one-line list rows. When no
 * names remain, the empty list view is swapped for the no-data text.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlib.bean.Attachment;
import com.renlalio.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the attachments passed in the "attachments" extra, under the order code of "code".
 */
public class OrderAttachmentActivity extends BaseActivity {

	private YfHeader header;
	private ListView attachmentList;
	private TextView emptyView;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_attachment);
		header = (YfHeader) findViewById(R.id.yfHeader);
		attachmentList = (ListView) findViewById(R.id.attachment_list);
		emptyView = (TextView) findViewById(R.id.txt_no_data);
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		header.setSubtitle(getIntent().getStringExtra("code"));
		List<Attachment> attachments = (List<Attachment>) getIntent().getSerializableExtra("attachments");
		List<String> names = new ArrayList<String>();
		// A missing extra and null entries are both skipped, so they count as no attachments.
		if (attachments != null) {
			for (Attachment attachment : attachments) {
				if (attachment != null) {
					names.add(attachment.getName());
				}
			}
		}
		// The list appears only when at least one name remains; otherwise it is hidden and the
		// no-data text is shown in its place.
		if (names.size() > 0) {
			attachmentList.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, names));
		} else {
			attachmentList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
}
