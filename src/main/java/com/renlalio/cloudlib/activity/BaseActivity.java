/*
 * Base activity that reports resume and pause to StatService, closes itself on a rightward fling
 * while isSlideFinish is set, and offers short helpers for toasts, logging and one reused waiting
 * dialog.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.view.WatingDialog;

/**
 * 程序B各界面的基类: 提示、日志、等待框，向右滑动关闭界面
 */
public class BaseActivity extends Activity {

	/** 向右滑动时关闭界面 */
	public boolean isSlideFinish = true;

	private WatingDialog watingDialog;

	private GestureDetector gestureDetector;

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Read on every event, so a subclass can switch it off at any time; the detector is
		// created on the first event that gets here.
		if (isSlideFinish) {
			if (gestureDetector == null) {
				gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						// Closes only on a mostly horizontal rightward fling: more than 200 px
						// right and under 100 px vertical drift; e.g. dx 250 with dy 40 closes, dx
						// 250 with dy 120 does not.
						if (e1 != null && e2.getX() - e1.getX() > 200
								&& Math.abs(e2.getY() - e1.getY()) < 100) {
							finish();
							return true;
						}
						return false;
					}
				});
			}
			// The detector only watches; the event always goes on to normal dispatch, so views
			// still receive it.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void showWatingDialog() {
		// One dialog instance is reused and never shown twice, so repeated calls do not stack
		// dialogs.
		if (watingDialog == null) {
			watingDialog = new WatingDialog(this);
		}
		if (!watingDialog.isShowing() && !isFinishing()) {
			watingDialog.show();
		}
	}

	public void dismissWatingDialog() {
		if (watingDialog != null && watingDialog.isShowing()) {
			watingDialog.dismiss();
		}
	}

	public void t(String msg) {
		t(msg, Toast.LENGTH_SHORT);
	}

	public void t(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	public void l(String tag, String msg) {
		// String.valueOf logs a null message as the text null.
		Log.i(tag, String.valueOf(msg));
	}

	public void l(String msg) {
		// The tag is the runtime subclass's simple name.
		l(getClass().getSimpleName(), msg);
	}

	public void le(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
