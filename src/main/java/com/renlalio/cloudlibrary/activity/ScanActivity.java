/*
 * Scans a QR code with a ZXingView and hands the decoded text back to the caller as the extra
 * "QRcode" with RESULT_OK, after a 200 ms vibration. The camera and spotting start in onStart and
 * stop in onStop, and the view is released in onDestroy, so scanning runs only while the screen is
 * visible.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.renlalio.res.R;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

/**
 * 扫码界面
 */
public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {
	
	private static final String TAG = "ScanActivity";

	private ZXingView scanView;
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_test_scan);
		scanView = (ZXingView) findViewById(R.id.zxingview);
		scanView.setDelegate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		scanView.startCamera();
		scanView.startSpotAndShowRect();
	}

	@Override
	protected void onStop() {
		// The camera is stopped before the base class's onStop runs.
		scanView.stopCamera();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		scanView.onDestroy();
		super.onDestroy();
	}

    /**
     * 震动200毫秒
     */
    private void vibrate(){
    	Vibrator myVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    	myVibrator.vibrate( 200);
    }

	@Override
	public void onScanQRCodeSuccess(String result) {
		// The first decoded result ends the screen, so later scans are not delivered.
		vibrate();
		Intent backYwm = new Intent();
		backYwm.putExtra("QRcode", result);
		setResult(RESULT_OK, backYwm);// 设置返回码
		finish();
	}

	@Override
	public void onCameraAmbientBrightnessChanged(boolean isOpenLight) {// 环境亮度变化时，显示或隐藏打开闪光灯的提示
		String tipText = scanView.getScanBoxView().getTipText();
		String ambientBrightnessTip = "\n" + getString(R.string.ScanActivity_open_light_tip);
		if (isOpenLight) {
			// The light tip is added once, as a newline-led suffix. When light returns, the text
			// is cut at the tip's first occurrence, so repeated callbacks never stack or leave it.
			if (!tipText.contains(ambientBrightnessTip)) {
				scanView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
			}
		} else {
			if (tipText.contains(ambientBrightnessTip)) {
				tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
				scanView.getScanBoxView().setTipText(tipText);
			}
		}
	}

	@Override
	public void onScanQRCodeOpenCameraError() {// 打开相机出错的时候的回调
		Log.e(TAG, "onScanQRCodeOpenCameraError");
	}
}
