/*
 * Robolectric tests drive the home activity opened with currentPage 3, and then the account,
 * update, settings and share screens, against a stub backend. The tests fill the backend's tables
 * and read them back. setUp logs a user in from a query-style string, then starts and clears the
 * backend, so each test sees only the rows it seeds through version() or that the app writes.
 * Asynchronous work is awaited with Screens.settle or by polling a condition with Screens.waitFor.
 * Launched screens are not run; their intents are popped from Robolectric's shadows and checked,
 * or used to build the next activity.
 */
package com.renlalio.cloudlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.renlalio.Screens;
import com.renlalio.cloudlibrary.activity.AboutmeActivity;
import com.renlalio.cloudlibrary.activity.AutoupdateActivity;
import com.renlalio.cloudlibrary.activity.DataCenterActivity;
import com.renlalio.cloudlibrary.activity.DesignIslandActivity;
import com.renlalio.cloudlibrary.activity.FeedbackActivity;
import com.renlalio.cloudlibrary.activity.HomepageActivity;
import com.renlalio.cloudlibrary.activity.OrderManageActivity;
import com.renlalio.cloudlibrary.activity.SettingActivity;
import com.renlalio.cloudlibrary.activity.ShareToFriendActivity;
import com.renlalio.cloudlibrary.activity.UsageHelpActivity;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.GlobalVariables;
import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;
import com.renlalio.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Program A's "me" page, the screens it opens and the update.
 */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {

	/**
	 * The cid put into the login string; it is expected back as the shown ID and as the user key
	 * of the uploaded head row.
	 */
	private static final String USER = "u100";

	@Before
	public void setUp() throws Exception {
		// Each field of this string is asserted somewhere below: nm as the user name, cid as the
		// ID and shop as the shop address.
		YfApplication.getInstance().getCloudUser().login("cid=" + USER + "&nm=Zhang&tk=tok1&brd=sp&shop=一号店");
		Backend.start();
		// The backend is cleared after it is started, so the a_update_logs and a_heads counts
		// below start from whatever the app writes in this test.
		Backend.clear();
	}

	/**
	 * Seeds the single appyf_versions row that the version check reads; only name, isforce and
	 * desc vary between tests, and the url points at the backend's package path.
	 */
	private static void version(String name, String isforce) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("name", name);
		row.put("url", Backend.url("/a/app/package.apk"));
		row.put("desc", "新功能");
		row.put("isforce", isforce);
		row.put("size", "1");
		row.put("class", "0");
		Backend.table("appyf_versions").add(row);
	}

	/**
	 * Writes an 8x8 PNG to the head path; the account test calls it after the crop intent is
	 * issued and before the crop result is delivered, so the upload finds a file there.
	 */
	private static void head() throws Exception {
		File file = new File(StoragePaths.getHeadPath());
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void theMePageShowsTheUserAndOpensItsScreens() {
		ActivityController<HomepageActivity> controller = Robolectric.buildActivity(HomepageActivity.class,
				new Intent().putExtra("currentPage", 3)).setup();
		HomepageActivity home = controller.get();
		Screens.settle();
		assertEquals("Zhang", ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals(USER, ((TextView) home.findViewById(R.id.tv_shejidao_ID)).getText().toString());
		// rows and screens are parallel arrays: clicking rows[i] must start exactly screens[i].
		int[] rows = {R.id.rl_personal_info, R.id.rl_my_sjd, R.id.rl_order_manage, R.id.rl_data_center,
				R.id.rl_user_feedback, R.id.rl_usage_help, R.id.rl_share_to_friend, R.id.rl_soft_setting};
		Class<?>[] screens = {AboutmeActivity.class, DesignIslandActivity.class, OrderManageActivity.class,
				DataCenterActivity.class, FeedbackActivity.class, UsageHelpActivity.class,
				ShareToFriendActivity.class, SettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			// getNextStartedActivity pops the intent, so each pass sees only the intent its own
			// click started.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			// Cycles home through pause and resume between clicks, as returning from each opened
			// screen would.
			controller.pause().resume();
		}
	}

	@Test
	public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		// Version 2.0 is newer than the installed one, unlike the 1.0 row of the next test, which
		// is not offered.
		version("2.0", "0");
		final HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class,
				new Intent().putExtra("currentPage", 3)).setup().get();
		home.findViewById(R.id.rl_version).performClick();
		// A one-slot array lets the anonymous Callable hand the intent it polled back to the test.
		final Intent[] update = new Intent[1];
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				update[0] = shadowOf(home).getNextStartedActivity();
				return update[0] != null;
			}
		}));
		assertEquals(AutoupdateActivity.class.getName(), update[0].getComponent().getClassName());

		// The update screen is built from the captured intent, so it gets the extras the home page
		// put there.
		final AutoupdateActivity activity = Robolectric.buildActivity(AutoupdateActivity.class, update[0]).setup().get();
		assertEquals("新功能", ((TextView) activity.findViewById(R.id.labelDesc)).getText().toString());
		activity.findViewById(R.id.update_ok).performClick();
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			// not on Wi-Fi: the download is confirmed first
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Waits until the dialog's views are gone and a second log row exists; that row, at index
		// 1, is the one for the new download.
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.update_ok) == null && activity.findViewById(R.id.labelDesc) == null
						&& Backend.table("a_update_logs").size() == 2;
			}
		}));
		assertEquals("2.0", Backend.table("a_update_logs").get(1).get("VERSION_NAME"));
		// The downloaded file must be exactly 64 * 1024 = 65536 bytes long.
		assertEquals(64 * 1024, new File(Backend.table("a_update_logs").get(1).get("path")).length());

		// the package manager reads the archive: signed as this program is, it is handed to the installer
		String apk = Backend.table("a_update_logs").get(1).get("path");
		android.content.pm.Signature[] own = {new android.content.pm.Signature("0102")};
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = own;
		android.content.pm.PackageInfo archive = new android.content.pm.PackageInfo();
		archive.packageName = activity.getPackageName();
		archive.signatures = own;
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk, archive);
		// onInstall is called directly with a null view; with matching signatures it must start a
		// VIEW intent typed as an APK and finish the update screen.
		activity.onInstall(null);
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aForcedUpdateCannotBeCancelledAndTheSameVersionIsNotOffered() throws Exception {
		version("1.0", "3");
		final HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class,
				new Intent().putExtra("currentPage", 3)).setup().get();
		home.findViewById(R.id.rl_version).performClick();
		Screens.settle();
		// Because started intents are popped, null here means the same-version check started
		// nothing.
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		// The stored row is renamed in place to 3.0, and the update screen is then built directly
		// from a versionBundle rather than through the home page.
		Backend.table("appyf_versions").get(0).put("name", "3.0");
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putString("class", "0");
		bundle.putString("isforce", "3");
		bundle.putString("desc", "必须更新");
		Activity activity = Robolectric.buildActivity(AutoupdateActivity.class,
				new Intent().putExtra("versionBundle", bundle)).setup().get();
		Button cancel = (Button) activity.findViewById(R.id.update_cancel);
		assertFalse(cancel.isEnabled());
		((AutoupdateActivity) activity).onCancel(cancel);
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.common_must_update_to_enter), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAccountScreenShowsTheUserSendsANewHeadAndLogsOut() throws Exception {
		ActivityController<AboutmeActivity> controller = Robolectric.buildActivity(AboutmeActivity.class).setup();
		AboutmeActivity activity = controller.get();
		assertEquals("一号店", ((TextView) activity.findViewById(R.id.tv_shop_address)).getText().toString());
		activity.takePhoto();
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// Accepting the capture with no data must make the screen start the crop step, whose
		// intent is popped next.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).getNextStartedActivity();
		head();
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		// A successful crop result triggers the upload; the test waits until exactly one head row
		// exists for USER.
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Backend.find("a_heads", "user", USER).size() == 1;
			}
		}));

		activity.findViewById(R.id.btn_exit).performClick();
		assertEquals("", PreferenceManager.getInstance().getString("userToken", ""));
	}

	@Test
	public void theSettingsAreKeptAndThePushSwitchStopsThePushService() {
		// Push work is started first, so the push switch is expected to open checked.
		PushManager.startWork(YfApplication.getInstance(), 0, null);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CompoundButton push = (CompoundButton) activity.findViewById(R.id.setting_switch_push);
		assertTrue(push.isChecked());
		push.setChecked(false);
		((CompoundButton) activity.findViewById(R.id.setting_switch_burst)).setChecked(false);
		// Both reads default to true, so they pass only if unchecking the switches stored false.
		assertFalse(PreferenceManager.getInstance().getBoolean("SETTING_PUSH", true));
		assertFalse(PreferenceManager.getInstance().getBoolean("SETTING_BURST", true));
		assertFalse(PushManager.isPushEnabled(activity));
	}

	@Test
	public void theGlobalSettingsAreKeptInTheAppsPrivateFolderNotOnTheCard() {
		GlobalVariables.getInstance().reset();
		// reset must write the file under the app's files folder, and nothing under the same
		// relative path on external storage.
		assertTrue(new File(YfApplication.getInstance().getFilesDir(), "yfcache/GlobalVariables").isFile());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "yfcache/GlobalVariables").exists());
	}

	@Test
	public void theAppIsSharedAsTextWithItsAddress() {
		ShareToFriendActivity activity = Robolectric.buildActivity(ShareToFriendActivity.class).setup().get();
		activity.findViewById(R.id.share_button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The share button opens a chooser; the SEND intent it wraps carries text containing the
		// backend's /a/app address.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(Backend.url("/a/app")));
	}
}
