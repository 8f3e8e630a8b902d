/*
 * A waiting dialog in the shared style, with a tip text that can be changed while it is shown.
 */
package com.renlalio.cloudlib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

public class WatingDialog extends Dialog {
	private TextView tip;
	
	public WatingDialog(Context context) {
		super(context, R.style.watingDialog);
		initContentView(context);
	}

	public WatingDialog(Context context, int theme) {
		super(context, theme);
		initContentView(context);
	}

	public void initContentView(Context context) {
		setContentView(R.layout.dialog_view_wating);
		tip = (TextView) findViewById(R.id.tv_wating_tip);
	}
	
	/**
	 * Text given while the dialog is hidden is dropped, not kept for later.
	 */
	public void updateText(String str) {
		if (tip != null && isShowing()) {
			tip.setText(str);
			tip.setVisibility(View.VISIBLE);
		}
	}
}
