/*
 * Shows the magazine page from a storage URL, with web history off and the no-magazine text as the
 * error message. When content arrives through firstSegment, the magazine cache directory is
 * cleared. After that, back returns result code 3.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;

import com.baidu.mobstat.StatService;
import com.renlalio.res.R;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.common.utils.FileNameUtils;

public class MagazineActivity extends WebviewActivity
{
    private boolean dataLoaded;

    @Override
    protected void handleIntent(Intent intent)
    {
        super.handleIntent(intent);
        this.useWebHistory = false;
        header.setTitle(getString(R.string.common_magazine));

        errorText = getString(R.string.common_no_magazine);

        webView.loadUrl(StoragePaths.getMagazineUrl(this));

        // Reports a usage event to the statistics service.
        StatService.onEvent(this, "4_lmagazine", "", 1);
    }

    @Override
    protected void firstSegment(String firstSegment)
    {
        super.firstSegment(firstSegment);
        // After this is set, back returns result code 3 to the caller.
        dataLoaded = true;

        // 清除缓存
        String dir = StoragePaths.getMagazineCachePath(this);
        FileNameUtils.clearCache(dir);
    }

    @Override
    public void onBackPressed()
    {
        if (dataLoaded)
        {
            // 数据已加载
            setResult(3);
        }
        super.onBackPressed();
    }
}
