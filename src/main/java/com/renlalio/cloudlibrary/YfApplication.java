/*
 * Application subclass that keeps a static instance, the CloudUser and a main-thread Handler.
 * onCreate sets the static instance, initializes the shared subsystems in a fixed order, and fixes
 * the high-quality setting to an explicit value. Static toast helpers resolve string ids through
 * the instance and post the toast to the main thread, using the current context taken from
 * ActivityStack. Because every static helper goes through getInstance, none of them works before
 * onCreate has run.
 */
package com.renlalio.cloudlibrary;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renlalio.cloudlibrary.businessutil.AlbumManager;
import com.renlalio.cloudlibrary.businessutil.AppInitializer;
import com.renlalio.cloudlibrary.businessutil.ActivityTracker;
import com.renlalio.cloudlibrary.businessutil.BusinessConfig;
import com.renlalio.cloudlibrary.clouduser.CloudUser;
import com.renlalio.cloudlib.drawing.GCApp;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.YFConfig;

/**
 * 继承GCApp实现，实现更多具体功能
 *
 */
public class YfApplication extends GCApp {

    /**
     * Assigned in onCreate; until then getInstance returns null, and the static toast and string
     * helpers would throw on it.
     */
    private static YfApplication instance;

    public static YfApplication getInstance() {
        return instance;
    }

    public static boolean isForeground = false;
    /**
     * Created when the application object is constructed, but usable only after init(this) in
     * onCreate.
     */
    private CloudUser cloudUser = new CloudUser();

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityTracker.getInstance().register(this);
        instance = this;
        cloudUser.init(this);
        PreferenceManager.init(this);
        YFConfig.init(this);
        BusinessConfig.init(this);
        PreferenceManager.getInstance().getBoolean("USEMAP", true);
        // Program B's photo editor reads an unset quality as off; store the value the settings screen shows.
        PreferenceManager.getInstance().putBoolean("SETTING_HIGHQUALITY",
                PreferenceManager.getInstance().getBoolean("SETTING_HIGHQUALITY", true));
        AlbumManager.init(this);
        // 全局Universal Image Loader初始化
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(this);
        // The global ImageLoader is set up with default configuration here, so image loads must
        // not begin before the application finishes onCreate.
        ImageLoader.getInstance().init(config);
        AppInitializer.init(this);
    }

    public CloudUser getCloudUser() {
        return cloudUser;
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the application, which
     * is the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler mainHandler = new Handler();

    private void showToastOnMainThread(final String info, final int duration) {

        // The context is captured when the toast is requested, not when the posted runnable later
        // runs.
        final Context context = ActivityStack.getInstance()
                .getCurrentContext();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToastWithContext(context, info, duration);
            }
        });
    }

    private static void showToastWithContext(Context context, String info,
                                             int duration) {
        Toast.makeText(context, info, duration).show();
    }

    /**
     * Each static toast entry point ends here; the overloads without a duration use
     * Toast.LENGTH_SHORT.
     */
    public static void showToast(String info, int duration) {
        getInstance().showToastOnMainThread(info, duration);
    }

    public static void showToastResource(int infoResId, int duration) {
        showToast(getStringById(infoResId), duration);
    }

    public static void showToast(String info) {
        showToast(info, Toast.LENGTH_SHORT);
    }

    public static void showToastResource(int infoResId) {
        showToastResource(infoResId, Toast.LENGTH_SHORT);
    }

    /**
     * Resolves the id against the application's resources, so it needs no activity.
     */
    public static String getStringById(int resId) {
        return getInstance().getString(resId);
    }
}
