/*
 * A dialog shown during recording that displays a volume level and has a stop button. Pressing
 * stop cancels the dialog and then tells the listener, if one was set, to stop. Outside touches
 * and the back key do not close it.
 */
package com.renlalio.cloudlib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

public class RecordDialog extends Dialog {
	private TextView tip;
	
	VolumeViewer volumeViewer;
	RecordDialog.RecordListener listener;
	public RecordDialog(Context context) {
		super(context, R.style.watingDialog);
		initContentView(context);
	}

	public RecordDialog(Context context, int theme) {
		super(context, theme);
		initContentView(context);
	}

	public void initContentView(Context context) {
		setContentView(R.layout.dialog_view_recording);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		volumeViewer= (VolumeViewer) findViewById(R.id.volume_indicator);
		Button bstop = (Button) findViewById(R.id.anim_frame_stop);
		bstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	// The dialog is cancelled before the listener runs; with no listener set, stop
            	// only closes it.
            	RecordDialog.this.cancel();
            	if(listener!=null)
            	{
            		listener.stop();
            	}
            }
        });
	}
	
	/**
	 * Forwards the level to the VolumeViewer in the layout.
	 */
	public void setVolumeValue(int value )
	{
		volumeViewer.setVolumeValue(value);
	}
	
	public void setListener(RecordDialog.RecordListener listener )
	{
		this.listener=listener;
	}
	
	
	public void updateText(String str) {
		if (tip != null && isShowing()) {
			tip.setText(str);
			tip.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Callback for the stop button, set through setListener.
	 */
	public interface RecordListener
	{
		public void stop();
	}
}
