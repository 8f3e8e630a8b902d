/*
 * Shows the activity_designer_xy layout and sets the header title to the "title" intent extra,
 * which is null when no extra is passed.
 */
package com.renlalio.cloudlib.activity;

import android.os.Bundle;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.view.Header;

public class NDesignerXYActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_designer_xy);
		String title = getIntent().getStringExtra("title");
		Header header = (Header) findViewById(R.id.header);
		header.setTitle(title);
	}

}
