/*
 * A progress dialog for a background sync, showing a title, a percent, a size message and a bar.
 * Callers push progress through updateStatus, which also shows the dialog on first use. The cancel
 * button is the only way to close it: it clears notification 0, stops the sync service and
 * dismisses.
 */
package com.renlalio.cloudlib.view;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;

public class ModelDialog extends Dialog {
	private String TAG = "ModelDialog";
	public static final String SHOW = "show";
	public static final String DISMISS = "dismiss";
	public static final String CONFIRM = "confirm";
	public static final String NET_WEB = "net";
	public static final String CONTINUE = "continue";
	Context context;
	TextView mTextView;//title
	TextView mTextRate;//rate
	TextView mTextSize;//size
	ProgressBar mPb;
	/**
	 * Sets no content view, so the view fields stay null with this constructor.
	 */
	protected ModelDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public ModelDialog(Context context) {
		super(context);
		this.context = context;
		// Must come before the findViewById calls below, which read this layout.
		setContentView(R.layout.notification_progress_dialog);
		System.out.println("Dialog onCreate");
		
		// 设置默认的窗体选项
    	setCanceledOnTouchOutside(false);
		// Blocks the back key as well as outside touches, leaving the cancel button as the exit.
		setCancelable(false);
		setTitle(context.getString(R.string.ModelDialog_0));
		
		mTextView = (TextView) findViewById(R.id.notificationTitle);
		mTextRate = (TextView) findViewById(R.id.notificationPercent);
		mTextSize = (TextView) findViewById(R.id.notificationSize);
		mPb = (ProgressBar) findViewById(R.id.notificationProgress);
		
		//关闭按钮事件。
				Button btnCancel = (Button) findViewById(R.id.button_cancel);
				btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						// Cancels notification id 0 and stops the sync service, then closes the dialog.
						NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(0);
						Intent asyncIn = new Intent(context, Global.asyncService);
						context.stopService(asyncIn);
						//关闭dialog
						dismiss();
					}
				});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}
	
	public void updateTitle(String str) {
		
		if(str != null && mTextView != null) {
			mTextView.setText(str);
		}
	}
	
	public void updateRate(int maxProgress, int progress, String msg) {
		// A zero maximum skips the division and shows 0%; the long multiply keeps progress * 100
		// from overflowing, so 250 of 1000 gives 25%.
		if(mTextRate != null && maxProgress != 0) {
			mPb.setMax(maxProgress);
			mPb.setProgress(progress);
			mTextRate.setText((int) (progress * 100L / maxProgress) + "%");
		}else {
			mPb.setMax(100);
			mPb.setProgress(0);
			mTextRate.setText("0%");
		}
		mTextSize.setText(msg);
	}
	
	
	/**
	 * Safe to call repeatedly: it updates the views and only calls show while hidden.
	 */
	public void updateStatus(String title, int maxProgress, int progress, String msg) {
		updateTitle(title);
		updateRate(maxProgress, progress, msg);
		
		if(!isShowing()) {
			show();
		}
	}

}
