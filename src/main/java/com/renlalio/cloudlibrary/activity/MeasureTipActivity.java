/*
 * Shows a catalogue of measuring tips from the CustomerDao2 singleton in a list, and the chosen
 * tip's page in a WebView, with one button switching between the two. handleIntent builds the
 * adapter and then configures the web view, loading the first tip's URL when the list is
 * non-empty. initListeners uses that adapter, so it must already exist when initListeners runs.
 * The button's selected state marks that the web view is showing. Any link followed inside a page
 * is not loaded but handed to an image browser.
 */
package com.renlalio.cloudlibrary.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.adapter.MeasureTipAdapter;
import com.renlalio.cloudlibrary.dao.CustomerDao2;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.MeasureTipContent;
import com.renlalio.common.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeasureTipActivity extends BaseActivity {

	private TextView titleView;
	private Button backButton;
	private RecyclerView tipList;
	private WebView webView;
	MeasureTipAdapter adapter;
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_measure_tip);
		titleView = (TextView) findViewById(R.id.tv_measure_tip_title);
		backButton = (Button) findViewById(R.id.btn_measure_tip_content);
		backButton.setText("返回");
		tipList = (RecyclerView) findViewById(R.id.lv_measure_tip);
		webView = (WebView) findViewById(R.id.wv_measure_tip);
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
		tipList.setLayoutManager(linearLayoutManager);
		adapter = new MeasureTipAdapter(CustomerDao2.getInstance().getMeasureTipContents());
		tipList.setAdapter(adapter);
		adapter.refresh();
		setupWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// DOM storage, database and app cache are enabled, with the app cache kept under the path
		// that StoragePaths provides.
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setAppCachePath(StoragePaths.getWebCachePath());
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书错误时停止加载
				handler.cancel();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation from inside the page is intercepted: returning true keeps the
				// WebView on the current page while the URL is opened as a local image.
				LogUtil.d("MeasureTipActivity",url);
				openLocalImage(url);
				return true;
			}
		});
		// With no tips, nothing is loaded until the user picks one.
		if (CustomerDao2.getInstance().getMeasureTipContents().size() > 0) {
			MeasureTipContent content = CustomerDao2.getInstance().getMeasureTipContents().get(0);
			webView.loadUrl(content.getUrl());
		}
	}

	 @Override
	 protected void initListeners() {
	 	super.initListeners();

		 backButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // Either branch flips the visible view and the button label, then reloads the
				 // adapter's selected item, so returning to the list also reloads the page in the
				 // hidden WebView.
				 if(v.isSelected()){
					 backButton.setText("返回");
					 backButton.setSelected(false);
					 tipList.setVisibility(View.VISIBLE);
					 webView.setVisibility(View.GONE);
				 }else{
					 backButton.setText("目录");
					 backButton.setSelected(true);
					 tipList.setVisibility(View.GONE);
					 webView.setVisibility(View.VISIBLE);
				 }
				 MeasureTipContent content = adapter.getSelectedItem();
				 webView.loadUrl(content.getUrl());
			 }
		 });

		 adapter.setOnTipClickListener(new MeasureTipAdapter.OnTipClickListener() {
			 @Override
			 public void onTipClick(MeasureTipContent item, int position) {
				 // Picking a tip always switches to the web view and sets the selected state that
				 // the button's toggle expects.
				 backButton.setText("目录");
				 backButton.setSelected(true);
				 tipList.setVisibility(View.GONE);
				 webView.setVisibility(View.VISIBLE);
				 webView.loadUrl(item.getUrl());
			 }
		 });
	 }
 
	 /**
	  * 打开本地图片
	  */
	 private void openLocalImage(String url) {
		String path = url.replace("yflocal://", "");
 		List<String> iPath = new ArrayList<String>();
		iPath.add(path);
	 
		 Intent intent = new Intent();
		 intent.putExtra("images", (Serializable) iPath);
		 startActivityByClassName("com.renlalio.cloudlibrary.activity.ImageBrowserActivity", intent);
	 }

	/**
	 * Decodes a Base64 string into a Bitmap. Any decode exception is printed and null is returned,
	 * and null also results when BitmapFactory cannot read the bytes as an image.
	 */
	public static Bitmap firstSegment(String filePath) {
		Bitmap mBitmap = null;
		try {
			byte[] decode = Base64.decode(filePath, Base64.DEFAULT);
			mBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mBitmap;
	}

	/**
	 * 关闭
	 * @param view
     */
	public void onClose(View view) {
		finish();
	}
}
