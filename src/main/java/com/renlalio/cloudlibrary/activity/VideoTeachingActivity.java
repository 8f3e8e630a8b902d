/*
 * Teaching video page: enables back through web history, sets the title and loads the address held
 * in a string resource.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;

import com.renlalio.res.R;

/**
 * 教学视频
 */
public class VideoTeachingActivity extends WebviewActivity {

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        useWebHistory = true;

        header.setTitle(getString(R.string.common_teaching_video));

        webView.loadUrl(getString(R.string.key_url_video_teaching));
    }
}
