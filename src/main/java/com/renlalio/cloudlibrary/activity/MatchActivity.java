/*
 * Posts the caller's XML to a match or arrange service and shows the page the server names in the
 * web view. The request URL comes from preferences by type, and a usable JSON reply must carry
 * mobiapi.retcode "SUCCESS" and interface.url. Failed requests and bad replies hand a built error
 * page to firstSegment, while a missing JSON object only shows a toast. A loaded link in the
 * "wb:xform?" download form ends the activity and returns its XML with RESULT_OK. The header's
 * refresh button repeats the same post.
 */
package com.renlalio.cloudlibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.renlalio.res.R;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.utils.JsonUtils;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MatchActivity extends WebviewActivity
{
    /**
     * XML body of the request, kept under "xtd" when the activity is recreated.
     */
    private String xmlData;
    /**
     * Either "match" or "arrange". It selects the title, the statistics event and the preference
     * key for the service URL.
     */
    private String matchType;

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        super.initData(savedInstanceState);
        if (savedInstanceState != null)
        {
            matchType = savedInstanceState.getString("type");
            xmlData = savedInstanceState.getString("xtd");
        }
        else
        {
            matchType = getIntent().getStringExtra("type");
            xmlData = getIntent().getStringExtra("xtd");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("type", matchType);
        outState.putString("xtd", xmlData);
    }

    @Override
    protected void handleIntent(Intent intent)
    {
        super.handleIntent(intent);

        // Installed before the first post, so the page loaded from the reply passes through the
        // download interception and dialog dismissal below.
        webView.setWebViewClient(new MatchWebViewClient());

        if ("match".equals(matchType))
        {
            StatService.onEvent(this, "3_cloudmatch", matchType, 1);

            header.setTitle(getString(R.string.MatchActivity_cloud_match));
        }
        else if ("arrange".equals(matchType))
        {
            StatService.onEvent(this, "3_cloudarrange", matchType, 1);

            header.setTitle(getString(R.string.MatchActivity_cloud_arragement));
        }

        // Refresh resends the same type and XML.
        header.setRightText(getString(R.string.common_refresh));
        header.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                postMatchRequest(matchType, xmlData);
            }
        });

        postMatchRequest(matchType, xmlData);
    }

    /**
     * Shows a waiting dialog, then posts the XML as a UTF-8 text/xml body with a timeout of 8. The
     * dialog is closed by onFailure, by the JSON-error catch, or by onPageFinished once the
     * returned page loads.
     */
    private void postMatchRequest(String matchType, String xmlData)
    {
        String url = null;
        if ("match".equals(matchType))
        {
            // A missing preference gives an empty URL.
            url = PreferenceManager.getInstance().getString("key_url_match", "");
        }
        else if ("arrange".equals(matchType))
        {
            url = PreferenceManager.getInstance().getString("key_url_arrange", "");
        }

        HttpClient httpClient = new HttpClient();

        StringEntity entity = null;
        try
        {
            entity = new StringEntity(xmlData, "UTF-8");
        }
        catch (UnsupportedCharsetException e)
        {
        }

        httpClient.setTimeout(8);
        this.showWaitingDialog(true);
        httpClient.post("MatchActivity", url, entity, "text/xml;charset=utf-8", new HttpCallback() {
            @Override
            public void onSuccess(String nonEmptyContent)
            {
                super.onSuccess(nonEmptyContent);

                JSONObject jsonObject = JsonUtils.toJsonObject(nonEmptyContent);
                // JSON that cannot be parsed is treated as a failed request.
                if (jsonObject == null)
                {
                    onFailure(null, null);
                }
                else
                {
                    try
                    {
                        JSONObject mobiApi = jsonObject.getJSONObject("mobiapi");
                        // Only retcode "SUCCESS" with an interface.url loads a page; any other
                        // reply goes through the error page path.
                        if (mobiApi.has("retcode") && "SUCCESS".equals(mobiApi.getString("retcode")))
                        {
                            // A missing "mobiapi" or "interface" object throws. That ends in the
                            // catch below, which shows a toast instead of the error page.
                            JSONObject interfaceJson = mobiApi.getJSONObject("interface");
                            if (interfaceJson.has("url"))
                            {
                                String url = interfaceJson.getString("url");
                                webView.loadUrl(url);
                            }
                            else
                            {
                                onFailure(null, null);
                            }
                        }
                        else
                        {
                            onFailure(null, null);
                        }
                    }
                    catch (Exception e)
                    {
                        dismissWaitingDialog();
                        showToast(getString(R.string.common_server_data_error));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String message)
            {
                super.onFailure(error, message);
                dismissWaitingDialog();
                // Hands the page built from errorText to firstSegment.
                firstSegment(buildErrorPage(errorText, "#FF0000", 22, "white"));
            }
        });
    }

    class MatchWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The URL must contain "wb:xform?" and have "download" at offsets 13 to 20. Everything
            // from offset 28 onward is taken as the XML and returned with RESULT_OK before the
            // activity finishes.
            if (url.contains("wb:xform?") && "download".equals(url.substring(13, 21)))
            {
                // 去掉url前面的xform标志，剩下的就是xml内容
                String xml = url.substring(28);
                Intent result = new Intent();
                result.putExtra("xml", xml);
                setResult(Activity.RESULT_OK, result);
                MatchActivity.this.finish();
            }
            // Returns false in every case, so the WebView goes on to load the URL itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
        	// Closes the waiting dialog only when loadingEnabled is set.
        	if(loadingEnabled) dismissWaitingDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error also ends in the built error page.
            firstSegment(buildErrorPage(errorText, "#FF0000", 22, "white"));
        }
    }
}
