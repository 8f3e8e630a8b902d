/*
 * Shows the login web page, loaded from a string resource, and logs the cloud user in with the
 * string WebActivity delivers through firstSegment. Success sets a result and closes the activity.
 * Failure shows a toast and resets the reload counter. Usage statistics are reported on resume and
 * on pause.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.res.R;
import com.renlalio.cloudlibrary.YfApplication;
import com.renlalio.common.WebActivity;

public class LoginActivity extends WebActivity
{
    /**
     * Read from the "canBack" extra, defaulting to true. When it is false, the back key is
     * ignored.
     */
    private boolean canBack;
    private String loginUrl;
    /**
     * Counts URLs reached since the last reset; onUrlReached reloads once when it hits 2.
     */
    private int failCount = 0;

    @Override
    public void firstSegment(String firstSegment)
    {
        YfApplication app = (YfApplication) getApplication();
        boolean loggedIn = app.getCloudUser().login(firstSegment);
        if (loggedIn)
        {
            // The result code passed is the common_login string resource id.
            setResult(R.string.common_login);
            this.finish();
        }
        else
        {
            Toast.makeText(this, getString(R.string.common_login_fail), Toast.LENGTH_LONG).show();
            // Resetting the counter lets the next pair of reached URLs trigger one more reload.
            failCount = 0;
        }
    }

    @Override
    protected void onUrlReached(String url)
    {
        failCount++;
        // The first URL reached after a reset is ignored and the second one reloads the page
        // once; the reload's own finish counts as the third and does not reload again.
        if (failCount != 2)
        {
            return;
        }
        reloadWebPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setBackEnabled(true);
        setWebViewId(R.id.webview);

        Intent intent = this.getIntent();
        canBack = intent.getBooleanExtra("canBack", true);

        loginUrl = getString(R.string.web_login_ip1);
        loadUrl(loginUrl);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        if (canBack)
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPause(this);
    }
}
