/*
 * Callback screen for WeChat sharing, fully handled by the Frontia share base class.
 */
package com.renlalio.cloudlib.activity;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

/**
 * 微信分享回调界面
 */
public class WXEntryActivity extends FrontiaWeixinShareActivity {

    @Override
    protected boolean handleIntent(){
        return super.handleIntent();
    }
}
