/*
 * Follows the routes LaunchActivity takes at start-up. With no SD card it closes at once. A first
 * launch, with no stored versionName, stores the version and starts the intro for request code
 * 100. Later launches branch on the network and the stored user: they either show a toast, open
 * the homepage, or open LoginActivity for a result whose code decides the next step. The helpers
 * set the shadowed network and stored version before the activity is built, because the launch
 * reads them during setup. waitFor polls because part of the launch runs on a worker thread and
 * posts back to the main looper.
 */
package com.renlalio.cloudlibrary;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.renlalio.cloudlibrary.activity.HomepageActivity;
import com.renlalio.cloudlibrary.activity.IntroduceActrivity;
import com.renlalio.cloudlibrary.activity.LoginActivity;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.common.utils.FileSizeFormatter;
import com.renlalio.res.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Program A's start: the routes LaunchActivity takes. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	private Context app;

	@Before
	public void phoneWithSdCard() {
		app = RuntimeEnvironment.getApplication();
		// Every test starts with storage mounted; the no-SD-card test overrides this before
		// building the activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private void online() {
		// A connected Wi-Fi network marks the device as online.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void network(NetworkInfo active) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Passing null leaves no active network, which is the offline case.
		shadowOf(cm).setActiveNetworkInfo(active);
	}

	private void launchedBefore() {
		// Storing the current version name makes a launch count as a later one. Without it the
		// activity takes the first-launch intro route.
		PreferenceManager.getInstance().putString("versionName", DeviceInfo.getVersionName(app));
	}

	/** Runs the main looper until the launch screen's worker thread has acted. */
	static void waitFor(ShadowActivity shadow, boolean forResult) throws InterruptedException {
		// Runs up to 60 rounds of 50 ms, about three seconds, idling the main looper each round so
		// posted work runs. It stops early on a started activity of the awaited kind or on any
		// toast. On timeout it returns silently and leaves the assertions to fail.
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			if ((forResult ? shadow.peekNextStartedActivityForResult() != null
					: shadow.peekNextStartedActivity() != null) || ShadowToast.getLatestToast() != null) {
				return;
			}
		}
	}

	@Test
	public void firstLaunchStoresTheVersionAndAsksForTheIntro() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

		assertEquals(DeviceInfo.getVersionName(app), PreferenceManager.getInstance().getString("versionName", ""));
		ShadowActivity.IntentForResult intro = shadowOf(launch).getNextStartedActivityForResult();
		assertEquals("com.renlalio.cloudlibrary.activity.IntroduceActrivity", intro.intent.getComponent().getClassName());
		assertEquals(100, intro.requestCode);
		// The intro receives its page count as a string extra copied from the integer resource.
		assertEquals(String.valueOf(app.getResources().getInteger(R.integer.introduce_page_count)),
				intro.intent.getStringExtra("count"));
	}

	@Test
	public void theIntroShowsTheCountedPagesAndItsLastPageGoesOn() {
		// The count is passed as the string "3", the same form the launch screen sends.
		Intent intent = new Intent(app, IntroduceActrivity.class).putExtra("count", "3");
		IntroduceActrivity intro = Robolectric.buildActivity(IntroduceActrivity.class, intent).setup().get();
		ViewPager pager = intro.findViewById(R.id.intro_pager);
		View start = intro.findViewById(R.id.intro_start);

		assertEquals(3, pager.getAdapter().getCount());
		// The start button stays hidden until the last page; index 2 is the last of three.
		assertEquals(View.INVISIBLE, start.getVisibility());
		pager.setCurrentItem(2, false);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(intro.isFinishing());
		// RESULT_OK is the result the launch screen receives in the closed-intro test below.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(intro).getResultCode());
	}

	@Test
	public void laterLaunchOfflineWithoutAStoredUserShowsTheNetworkToastAndStays() throws Exception {
		launchedBefore();
		network(null);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		waitFor(shadowOf(launch), false);

		assertEquals(app.getString(R.string.common_network_blocking), ShadowToast.getTextOfLatestToast());
		// The offline launch with no stored user starts nothing and leaves the launch screen open.
		assertNull(shadowOf(launch).getNextStartedActivity());
		assertFalse(launch.isFinishing());
	}

	@Test
	public void offlineWithAStoredShopUserOpensTheHomepageOnItsSecondPage() throws Exception {
		launchedBefore();
		network(null);
		// A stored user name together with a stored shop name sends an offline launch to the
		// homepage.
		PreferenceManager.getInstance().putString("userName", "demo");
		PreferenceManager.getInstance().putString("shopName", "演示门店");
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		waitFor(shadowOf(launch), false);

		Intent home = shadowOf(launch).getNextStartedActivity();
		assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
		// The default of 0 keeps a missing extra from passing as page 2.
		assertEquals(2, home.getIntExtra("currentPage", 0));
		assertTrue(launch.isFinishing());
	}

	@Test
	public void withoutAnSdCardTheLaunchScreenCloses() {
		// Set before building, because the storage check happens during setup and ends the launch
		// before any intro.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

		assertEquals(app.getString(R.string.common_no_sdcard), ShadowToast.getTextOfLatestToast());
		assertTrue(launch.isFinishing());
		assertNull(shadowOf(launch).getNextStartedActivityForResult());
	}

	@Test
	public void theClosedIntroLeadsOnlineToTheLoginPage() throws Exception {
		online();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(launch);
		ShadowActivity.IntentForResult intro = shadow.getNextStartedActivityForResult();
		// Feeds the intro's OK into the activity's result handling. Online, the login page is then
		// started with the request code that FileSizeFormatter.toRequestCode derives from the
		// login string id.
		shadow.receiveResult(intro.intent, android.app.Activity.RESULT_OK, null);
		waitFor(shadow, true);

		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(FileSizeFormatter.toRequestCode(R.string.common_login), login.requestCode);
	}

	/** A later launch online opens the login page; its result (after the page's work) goes back. */
	private LaunchActivity answerLogin(int resultCode, Runnable page) throws Exception {
		// launchedBefore skips the intro and online leads to the login page. page then does what
		// the login page would leave behind, before the result is delivered and the posted work is
		// idled.
		launchedBefore();
		online();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		waitFor(shadowOf(launch), true);
		ShadowActivity.IntentForResult login = shadowOf(launch).getNextStartedActivityForResult();
		page.run();
		shadowOf(launch).receiveResult(login.intent, resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
		return launch;
	}

	@Test
	public void aLoginResultWithoutAShopOpensTheHomepageWithTheShopReminder() throws Exception {
		// The result code is the login string id, the code LoginActivityTest shows the login page
		// sets on success.
		LaunchActivity launch = answerLogin(R.string.common_login, new Runnable() {
			public void run() {
			}
		});

		Intent home = shadowOf(launch).getNextStartedActivity();
		assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
		// No "currentPage" extra is sent here, unlike the offline route, which asks for page 2.
		assertFalse(home.hasExtra("currentPage"));
		assertEquals(app.getString(R.string.common_shop_not_set), ShadowToast.getTextOfLatestToast());
		assertTrue(launch.isFinishing());
	}

	@Test
	public void aWebLoginWithoutAShopKeepsTheLaunchScreen() throws Exception {
		LaunchActivity launch = answerLogin(R.string.common_login, new Runnable() {
			public void run() {
				((YfApplication) app).getCloudUser().login("cid=demo&tk=t1");
				PreferenceManager.getInstance().putBoolean("WEB_LOGIN", true);
			}
		});

		// Instead of the homepage, the launch screen reopens the login page and stays open.
		assertEquals(LoginActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		assertEquals(app.getString(R.string.common_no_shop), ShadowToast.getTextOfLatestToast());
		assertFalse(launch.isFinishing());
	}

	@Test
	public void backOnTheLoginPageCloses() throws Exception {
		// A cancelled login closes the launch screen.
		assertTrue(answerLogin(android.app.Activity.RESULT_CANCELED, new Runnable() {
			public void run() {
			}
		}).isFinishing());
	}
}
