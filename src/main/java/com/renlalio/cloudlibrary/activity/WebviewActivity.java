/*
 * Base screen that hosts one WebView under a header bar; the subclasses shown override
 * handleIntent to set the title, flags and page. initViews inflates the layout and configures the
 * view, and initListeners wires the header: left steps back through history or leaves, right
 * retries or reloads. The WebViewClient drives the waiting dialog from page start and finish. On a
 * load error it records the failing address in failedUrl and swaps in a generated error page, so
 * refresh can return to the real address.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.res.R;

public class WebviewActivity extends BaseActivity {

	protected WebView webView;
	protected YfHeader header;

	/**
	 * When true, both the header's back button and the hardware back key walk back through page
	 * history before leaving the activity.
	 */
	protected boolean useWebHistory;
	/**
	 * Gates the waiting dialog on page start and finish; loadingVisible keeps a second start from
	 * reopening it, and nothing here clears it, so the dialog opens only on the first page start.
	 */
	protected boolean loadingEnabled = true;
	protected boolean loadingVisible;

	/**
	 * Message for the error page; when null, buildErrorPage falls back to the common
	 * loading-failure string.
	 */
	protected String errorText;

	/**
	 * The address whose load failed last, so refresh can try it again instead of the error page.
	 */
	private String failedUrl;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.webview);

		header = findViewById(R.id.yfHeader);
		webView = findViewById(R.id.webview);
		setupWebView();
	}

    @Override
    protected void initListeners() {
        super.initListeners();

        header.setleftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( useWebHistory && webView.canGoBack() ) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });

		header.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries the recorded failing address rather than calling reload(), which would
				// reload the error page now shown. Clearing the field first lets a new failure be
				// recorded afresh.
				if (failedUrl != null) {
					String url = failedUrl;
					failedUrl = null;
					webView.loadUrl(url);
				} else {
					webView.reload();
				}
			}
		});
    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCachePath(StoragePaths.getWebCacheDir());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (loadingEnabled && !loadingVisible) {
                    loadingVisible = true;
                    showWaitingDialog(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }

                if (loadingEnabled) {
                    dismissWaitingDialog();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load every clicked link instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with a certificate error are not loaded.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                failedUrl = failingUrl;
                // The error page is loaded as data, with red text at size 22 on white.
                firstSegment(buildErrorPage(errorText, "#FF0000", 22, "white"));
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whatever app handles ACTION_VIEW for the URL rather than
                // fetched here.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while there is history to go back to.
        if ( useWebHistory && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() ) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds a disabled full-size input whose value shows the tip. For example, tip Oops, color
     * #FF0000, size 22 and bgColor white give an input styled
     * color:#FF0000;...;background-color:white;font-size:22 with value Oops.
     */
    protected String buildErrorPage(String tip, String color, int size, String bgColor) {
        StringBuilder sb = new StringBuilder("<input style=\"color:");
        sb.append(color);
        sb.append(";width:100%;height:100%;text-align:center;border-style:none;background-color:");
        sb.append(bgColor);
        sb.append(";font-size:");
        sb.append(size);
        sb.append("\" disabled=\"disabled\" value=\"");
        sb.append(tip == null ? getString(R.string.common_loading_page_fail) : tip);
        sb.append("\"/>");
        return sb.toString();
    }

    protected void firstSegment(String str) {
        // Loads the HTML as UTF-8 data with no base or history URL.
        webView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
    }
}
