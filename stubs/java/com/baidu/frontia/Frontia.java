// Stand-in for Baidu Frontia (no registry serves the SDK; it signs in to Baidu's cloud, which can't be
// had). init reaches no service and so reports failure; getSocialShare hands out the stand-in share,
// which shares nothing.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {

    private static final FrontiaSocialShare socialShare = new FrontiaSocialShare();

    public static boolean init(Context context, String apiKey) {
        return false;
    }

    public static FrontiaSocialShare getSocialShare() {
        return socialShare;
    }
}
