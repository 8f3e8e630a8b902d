/*
 * Shows a web page in a WebView, chosen by the "to" extra. "help" and "feedback" fill config URL
 * templates with user data, "force" and "houselink" load a URL passed in the intent, and anything
 * else loads the recommend-detail template for the given CloudId. The header shows progress while
 * a page loads. Its right button reloads the page or retries an address that failed. Back key
 * presses move through the page history while the network is up. In force mode the key is consumed
 * even when there is no history. Downloads are handed to another app through an ACTION_VIEW
 * intent.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;

import java.util.Locale;

public class ViewFocusActivity extends BaseActivity {
    WebView webView;
    Header header;
    /**
     * Set only in force mode. onKeyDown then consumes the back key, so the user cannot leave with
     * it.
     */
    boolean force = false;

    /**
     * The address whose load failed last, so refresh can try it again instead of the error page.
     */
    String failedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_focus);

        String cloudId = getIntent().getStringExtra("CloudId");
        webView = (WebView) findViewById(R.id.webview_focus);
        header = (Header) findViewById(R.id.header);
        header.setRightText(getString(R.string.ViewFocusActivity_0));
        header.setRightVisible(View.VISIBLE);
        header.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // After an error the WebView shows the local error page, so a plain reload would
                // only reload that page. The failed address is loaded instead, once, and then
                // cleared.
                if (failedUrl != null) {
                    String url = failedUrl;
                    failedUrl = null;
                    webView.loadUrl(url);
                } else {
                    webView.reload();
                }
            }
        });

        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for every page loaded here.
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        YFConfig config = YFConfig.instance();
        String userId = config.get("userName", "");
        String userAlis = config.get("usernm", "");
        String userBrand = config.get("userBrand", "");
        String userDeviceId = config.get("notiUserID", "");
        String version = Util.getVersionName(this);

        String to = getIntent().getStringExtra("to");
        if (to != null && "help".equals(to)) {
            header.setTitle(getString(R.string.ViewFocusActivity_1));
            header.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Steps back in the page history only while online. Otherwise it leaves the
                    // screen.
                    if (webView.canGoBack()
                            && Util.isNetworkConnected(ViewFocusActivity.this)) {
                        webView.goBack();
                    }
                    else {
                        onBackPressed();
                    }
                }
            });
            // Zoom Controls
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

            // The help template receives two format arguments, userBrand then version. The
            // feedback template receives five, in the order below.
            String url_help = String.format(
                    config.get(Key.KEY_URL_HELP, ""),
                    userBrand, version);
            webView.loadUrl(url_help);
            StatService.onEvent(this, "viewHelp", userId, 1);

        }else if(to != null && "feedback".equals(to)){
            header.setTitle(getString(R.string.ViewFocusActivity_2));
            String url = String.format(config.get(Key.KEY_URL_FEEDBACK, ""), userId, userAlis, userBrand, version, userDeviceId);
            webView.loadUrl(url);
            StatService.onEvent(this, "feedback", userId, 1);

        }else if (to != null && "force".equals(to)) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                force = true;
                header.setTitleVisible(View.GONE);
                url = toWebUrl(url);
                webView.loadUrl(url);
            } else {
                t(getString(R.string.ViewFocusActivity_3));
            }
        } else if (to != null && "houselink".equals(to)) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                url = toWebUrl(url);
                webView.loadUrl(url);
            } else {
                t(getString(R.string.ViewFocusActivity_4));
            }
        }else {
            // Default page: the recommend-detail template, filled with user id, user name, the
            // CloudId extra and device id.
            String url = String.format(config.getString(Key.KEY_URL_RECOMMEND_DETAIL, ""), userId, userAlis, cloudId, userDeviceId);
            webView.loadUrl(url);
            StatService.onEvent(this, "viewRecommend", userId, 1);
        }
    }

    private static String toWebUrl(String url)
    {
        String lower = url.trim().toLowerCase(Locale.US);
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return "http://" + url.trim();
        }
        return url.trim();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()
                && Util.isNetworkConnected(this)) {
            webView.goBack();
            return true;
        }
        // Returning true marks the key as handled. In force mode this blocks the back key once no
        // page history is left.
        return (force && keyCode == KeyEvent.KEYCODE_BACK) ? true : super.onKeyDown(keyCode, event);
    }

    class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning false lets this WebView load links itself instead of passing them to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            header.showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            header.dismissProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            header.dismissProgress();
            // The failing address is kept for the header's retry, and a bundled error page is
            // shown in its place.
            failedUrl = failingUrl;
            view.loadUrl("file:///android_asset/showerror.html");
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength)
        {
            // The download address is opened with ACTION_VIEW, so another app handles the file.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
