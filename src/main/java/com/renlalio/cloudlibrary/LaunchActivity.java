/*
 * Startup screen that decides where the app goes first. After confirming an SD card path exists,
 * it compares the stored "versionName" preference with the installed version name, shows the
 * introduction screen on a first launch or upgrade, and otherwise routes at once. Routing runs on
 * a worker thread: a logged-in user, or an offline device with a remembered user name, goes to the
 * homepage; an online device without a login starts the login flow; an offline device with no user
 * name gets a toast. onActivityResult resumes this flow when the introduction or login screen
 * returns.
 */
package com.renlalio.cloudlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.renlalio.cloudlibrary.activity.BaseActivity;
import com.renlalio.cloudlibrary.businessutil.AccountUtil;
import com.renlalio.cloudlibrary.businessutil.BrandUtils;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.cloudlibrary.businessutil.CustomerUploadUtil;
import com.renlalio.cloudlibrary.businessutil.ShopSetupNavigator;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.common.utils.FileSizeFormatter;
import com.renlalio.common.utils.NetworkUtil;
import com.renlalio.res.R;

public class LaunchActivity extends BaseActivity {

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setContentView(R.layout.activity_launch);

		// If no SD card path is found, the activity finishes; the return keeps the launch logic
		// from running after finish().
		if (!checkSdCard()) {
			finish();
			return;
		}

		BusinessUtils.initOnLaunch(this);
		boolean isFirstLaunch = true;
		PreferenceManager pm = PreferenceManager.getInstance();
		String launchVersion = pm.getString("versionName", "");
		String version = DeviceInfo.getVersionName(this);
		// An empty stored value counts as a first launch. Otherwise the comparison is by string: a
		// stored "2.0" against an installed "1.5" gives a positive result, so the introduction is
		// skipped.
		if (!"".equals(launchVersion)
				&& launchVersion.compareToIgnoreCase(version) >= 0) {
			isFirstLaunch = false;
		}
		if (isFirstLaunch) {
			// Saving the version before the introduction opens means the introduction appears only
			// once per newer version.
			pm.putString("versionName", version);
			Intent intent = new Intent();
			intent.putExtra("count", BrandUtils.getIntroducePageCount(this));
			// Request code 100 is matched in onActivityResult, which continues routing once the
			// introduction closes.
			startActivityByClassNameForResult(
					"com.renlalio.cloudlibrary.activity.IntroduceActrivity",
					intent, 100);
		} else {
			routeAfterLaunch(true);
		}
	}

	private void routeAfterLaunch(final boolean showSplash) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The 500 ms pause is used only on the direct route from initViews, not after the
				// introduction returns.
				if (showSplash) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// This runs off the main thread, and the cast requires the application to be a
				// YfApplication.
				if (((YfApplication) getApplication()).getCloudUser()
						.isLoggedIn()) {
					goToHomepage();
				} else {
					if (!NetworkUtil
							.isNetworkAvailable(LaunchActivity.this)) {
						// Offline, a remembered user name is enough to open the homepage without
						// logging in again.
						if (!""
								.equals(PreferenceManager.getInstance()
										.getString("userName", ""))) {
							goToHomepage();
						} else {
							// Prepares a Looper on this worker thread so the toast can be made
							// here; loop() then keeps the thread processing messages and does not
							// return.
							Looper.prepare();
							showToast(R.string.common_network_blocking);
							Looper.loop();
						}
					} else {
						ShopSetupNavigator.prepare(LaunchActivity.this);
						AccountUtil.startLogin(LaunchActivity.this);
					}
				}
			}
		}).start();
	}

	private void goToHomepage() {

		Intent intent = new Intent();
		// When the second page is chosen, the homepage opens on page 2 and every pending customer
		// item is uploaded; otherwise a normal upload starts and shop setup navigation runs first.
		if (AccountUtil.shouldOpenSecondPage()) {
			intent.putExtra("currentPage", 2);
			CustomerUploadUtil
					.startUploadAll(LaunchActivity.this);
		} else {
			CustomerUploadUtil
					.startUpload(LaunchActivity.this);
			ShopSetupNavigator.navigate(LaunchActivity.this);
		}

		startActivityByClassName("com.renlalio.cloudlibrary.activity.HomepageActivity",
				intent);
		// Finishing here takes the launch screen off the back stack once the homepage starts.
		this.finish();
	}

	/**
	 * 检查SD卡如果没有sd卡提示用户并结束
	 */
	private boolean checkSdCard() {

		// The 2-second sleep blocks whichever thread called this, here the one running initViews,
		// before false is returned.
		if (DeviceInfo.getSdCardPath() == null) {
			showToast(R.string.common_no_sdcard);
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// result codes reuse string resource ids
		if (resultCode == R.string.common_quit) {
			finish();
			return;
		}
		// Login returns under the request code derived from the login string id; a result equal to
		// that id means login finished, and any other result closes the launch screen.
		if (requestCode == FileSizeFormatter
				.toRequestCode(R.string.common_login)) {

			if (resultCode == R.string.common_login) {
				boolean success = true;
				// With the WEB_LOGIN flag set, completeWebLogin must report success before the
				// homepage opens; on failure the activity stays where it is.
				if (PreferenceManager.getInstance().getBoolean(
						"WEB_LOGIN",
						false)) {
					success = AccountUtil.completeWebLogin(this);
				}
				if (success) {
					goToHomepage();
				}
			} else {
				finish();
			}
		} else if (requestCode == 100) {
			// After the introduction closes, routing continues without the 500 ms delay.
			routeAfterLaunch(false);
		}
	}
}
