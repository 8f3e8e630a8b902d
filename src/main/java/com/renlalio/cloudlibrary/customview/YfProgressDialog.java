/*
 * Non-cancelable dialog showing a title, a progress bar with a percentage and a size text, plus a
 * cancel button. The one-argument constructor inflates the layout and finds these views, and the
 * text and progress setters null-check them before writing. updateTitleAndProgress writes both
 * parts and shows the dialog if it is not yet showing.
 */
package com.renlalio.cloudlibrary.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalio.res.R;

public class YfProgressDialog extends Dialog{

    private Context context;

    private TextView titleView;
    private TextView percentView;
    private TextView sizeView;

    private ProgressBar progressBar;

    private Button cancelButton;

    /**
     * This constructor sets no content view, so the child view fields stay null.
     */
    protected YfProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public YfProgressDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.notification_progress_dialog);

        // Neither an outside touch nor the back key dismisses the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Sets the window title; the titleView text is set separately through setTitleText.
        setTitle(R.string.YfProgressDialog_migration_progress);

        titleView = (TextView) findViewById(R.id.notificationTitle);
        percentView = (TextView) findViewById(R.id.notificationPercent);
        sizeView = (TextView) findViewById(R.id.notificationSize);

        progressBar = (ProgressBar) findViewById(R.id.notificationProgress);

        cancelButton = (Button) findViewById(R.id.button_cancel);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    public void setTitleText(String title) {
        // A null title leaves the current text in place.
        if(title != null && titleView != null) {
            titleView.setText(title);
        }
    }

    public void setProgressInfo(double percent, String sizeText) {
        // percent is truncated to a whole number out of 100, so 42.7 shows as 42 and "42%";
        // without a percent view the bar is reset to 0 instead.
        if(percentView != null) {
            progressBar.setMax(100);
            progressBar.setProgress((int)percent);
            percentView.setText((int)percent + "%");
        }else {
            if(progressBar != null) {
                progressBar.setMax(100);
                progressBar.setProgress(0);
            }
        }

        if(sizeView != null) {
            sizeView.setText(sizeText);
        }
    }

    public void updateTitleAndProgress(String title, double percent, String sizeText) {
        setTitleText(title);
        setProgressInfo(percent, sizeText);
        // show runs only when hidden, so repeated updates reuse the open dialog.
        if(!isShowing()) {
            show();
        }
    }

    public void setCancelListener(View.OnClickListener listener) {
        // A null listener leaves any existing one in place.
        if(listener != null) {
            cancelButton.setOnClickListener(listener);
        }
    }
}
