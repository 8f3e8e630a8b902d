/*
 * Shows a pass-through screen whose top-left text is the "title" intent extra, and finishes when
 * that text is tapped.
 */
package com.renlalio.cloudlib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

/**
 * 中转界面
 *
 */
public class TargetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_target);
		String title = getIntent().getStringExtra("title");
		TextView textview = (TextView)findViewById(R.id.titleLeft);
		textview.setText(title);
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TargetActivity.this.finish();
			}
		});
	}
}
