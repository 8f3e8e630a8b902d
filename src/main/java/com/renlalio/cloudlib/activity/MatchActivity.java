/*
 * Posts an XML request from the "xtd" extra to a match or arrange address read from YFConfig,
 * chosen by the "type" extra, and shows the resulting page in a WebView. The XML reply is
 * converted to JSON and, when its retcode is SUCCESS, the URL it carries is loaded. When a page
 * later navigates to a "wb:xform?" link whose command slice reads download, the rest of the link
 * is returned to the caller as the "xml" extra and the activity closes. Page load errors show a
 * bundled error page, and the header's right button either retries the address that failed or
 * reloads the current page.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.drawing.DrawRoom;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.StringMessageHandler;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MatchActivity extends BaseActivity
{
    private static final int CLOUD_MATCH_BACK = 41;
    
    WebView webView;
    private String match = null;
    private String arrange = null;
    /**
     * The address whose load failed last, so refresh can try it again instead of the error page.
     */
    String failedUrl;
    Header header;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_focus);
        webView = (WebView) findViewById(R.id.webview_focus);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        
        match = YFConfig.instance().getString("key_url_match", "");
        arrange = YFConfig.instance().getString("key_url_arrange", "");

        header = (Header) findViewById(R.id.header);
        header.setRightText(getString(R.string.MatchActivity_0));
        header.setRightVisible(View.VISIBLE);
        header.setRightListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The stored address is cleared before retrying, so after a successful retry the
                // button goes back to a plain reload; a retry that fails again is stored anew by
                // onReceivedError.
                if (failedUrl != null) {
                    String url = failedUrl;
                    failedUrl = null;
                    webView.loadUrl(url);
                } else {
                    webView.reload();
                }
            }
        });
        String xtd = getIntent().getStringExtra("xtd");
        String type = getIntent().getStringExtra("type");
        // url stays null, and no title is set, when type is neither "match" nor "arrange".
        String url = null;
        if ("match".equals(type))
        {
            StatService.onEvent(this, "3_cloudmatch", type, 1);
            url = YFConfig.instance().getString("key_url_match", "");
            header.setTitle(getString(R.string.MatchActivity_1));
        }
        else if ("arrange".equals(type))
        {
            StatService.onEvent(this, "3_cloudarrange", type, 1);
            url = YFConfig.instance().getString("key_url_arrange", "");
            header.setTitle(getString(R.string.MatchActivity_2));
        }
        requestMatch(url, xtd);
    }

    private void requestMatch(String url, String xtd)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        HttpEntity entity = null;
        try
        {
            // The XML body is encoded as UTF-8 to agree with the charset in the content type
            // passed to post below.
            entity = new StringEntity(xtd, "UTF-8");
        }
        catch (UnsupportedCharsetException e1)
        {
            
        }
        client.post("DrawRoom", url, entity, "text/xml;charset=utf-8", new StringMessageHandler()
        {
            @Override
            public void onSuccess(String response)
            {
                super.onSuccess(response);
                System.out.println("匹配结果："+response);
                // Expected shape after conversion: a mobiapi object with retcode SUCCESS and an
                // interface object holding url; a null conversion result, any other retcode or a
                // missing url leaves the page as it is.
                JSONObject obj = Utils.xml2JSON(response);
                if (obj != null)
                {
                    try
                    {
                        JSONObject root = obj.getJSONObject("mobiapi");
                        if (root.has("retcode") && "SUCCESS".equals(root.getString("retcode")))
                        {
                            JSONObject jo = root.getJSONObject("interface");
                            if (jo.has("url"))
                            {
                                String url = jo.getString("url");
                                webView.loadUrl(url);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A missing mobiapi or interface key throws and lands here; its message is
                        // appended to the MatchActivity_3 text.
                        t(getString(R.string.MatchActivity_3) + e.getLocalizedMessage());
                    }
                }
            }
            @Override
            public void onStart()
            {
                super.onStart();
                // The waiting dialog covers the whole request and is dismissed in onFinish.
                showWatingDialog();
            }
            @Override
            public void onFinish()
            {
                super.onFinish();
                dismissWatingDialog();
            }
            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                dismissWatingDialog();
                // This path does not set failedUrl, so the header button then reloads the error
                // page rather than repeating the POST.
                webView.loadUrl("file:///android_asset/showerror.html");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // Back steps through WebView history only while there is history and the network is
        // connected; otherwise the default key handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && Util.isNetworkConnected(MatchActivity.this))
        {
            webView.goBack();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    class CustomWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // contains matches the marker anywhere in the URL, while the slices below use fixed
            // indexes: characters 13 through 20 must read download, and everything from index 28
            // on becomes the xml extra.
            if (url.contains("wb:xform?"))
            {
                String download = url.substring(13, 21);

                if ("download".equals(download))
                {
                    String xml = url.substring(28);
                    Intent intent = new Intent(MatchActivity.this, DrawRoom.class);
                    intent.putExtra("xml", xml);
                    // The result goes to the activity that started this one for a result, carrying
                    // the xml slice.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
            // Returning false lets the WebView load every URL itself, the intercepted ones
            // included.
            return false;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Header progress brackets each page load and is hidden in onPageFinished or
            // onReceivedError.
            header.showProgress();
        }
        
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            header.dismissProgress();
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            header.dismissProgress();
            // Stored before the error page loads, since that load becomes the page reload would
            // otherwise repeat.
            failedUrl = failingUrl;
            view.loadUrl("file:///android_asset/showerror.html");
        }
    }
}
