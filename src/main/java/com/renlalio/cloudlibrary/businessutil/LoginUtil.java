/*
 * Reports offline mode when the application's cloud user is not logged in; the state is read fresh
 * on every call.
 */
package com.renlalio.cloudlibrary.businessutil;

import com.renlalio.cloudlibrary.YfApplication;

/**
 * 登录状态
 */
public class LoginUtil {

    /**
     * The homepage was entered with a stored user name but without a login (no network at
     * launch).
     */
    public static boolean isOfflineLogin() {
        return !YfApplication.getInstance().getCloudUser().isLoggedIn();
    }
}
