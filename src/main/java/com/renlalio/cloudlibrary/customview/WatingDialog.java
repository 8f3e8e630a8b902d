/*
 * Extends the cloudlib.view waiting dialog with a show alias and a setter that writes a message
 * into its tip view and makes that view visible.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlalio.res.R;

/**
 * Program A's waiting dialog: the one of cloudlib.view, with its message set before or while it
 * shows.
 */
public class WatingDialog extends com.renlalio.cloudlib.view.WatingDialog {

	public WatingDialog(Context context) {
		super(context);
	}

	public void showWaiting() {
		show();
	}

	public void setMessage(String message) {
		// If the tip view is not found, the message is dropped without error.
		TextView tip = (TextView) findViewById(R.id.tv_wating_tip);
		if (tip != null) {
			tip.setText(message);
			tip.setVisibility(View.VISIBLE);
		}
	}
}
