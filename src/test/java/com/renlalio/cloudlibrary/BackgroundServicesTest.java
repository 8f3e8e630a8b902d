/*
 * Drives background services against the Backend tables with a logged-in user. A connectivity
 * broadcast makes NetWorkListenerService push waiting photos and crash logs, but only on Wi-Fi.
 * DownloadAppService fetches a newer package on one start and offers it on a later one, and
 * YuntaiService holds its wake lock only while handling a start. setUp logs in, clears the Backend
 * and reports a connected Wi-Fi network, which the no-Wi-Fi test replaces before starting its
 * service. Results are read back from Backend rows, PhotoDao counts, files on disk and recorded
 * intents.
 */
package com.renlalio.cloudlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.renlalio.Screens;
import com.renlalio.cloudlibrary.activity.AutoupdateActivity;
import com.renlalio.cloudlibrary.businessutil.BrandUtils;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.dao.UpdateLogger;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.cloudlibrary.service.DownloadAppService;
import com.renlalio.cloudlibrary.service.NetWorkListenerService;
import com.renlalio.cloudlibrary.service.YuntaiService;
import com.renlalio.common.PreferenceManager;
import com.renlalio.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Program A's background services.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

	/**
	 * Used as the cid field of the login string.
	 */
	private static final String USER = "u100";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		YfApplication.getInstance().getCloudUser().login("cid=" + USER + "&nm=Zhang&tk=tok1&brd=sp");
		Backend.start();
		Backend.clear();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is what lets the network listener upload; the no-Wi-Fi test
		// swaps it for a mobile network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void write(File file, String text) throws Exception {
		// Photos go under a room folder and crash logs under the text-file directory, and neither
		// folder may exist yet, so parents are created first.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void waitingPhotosAndCrashLogsAreSentWhenTheNetworkReturns() throws Exception {
		Customer customer = new Customer("C1");
		customer.setCname("王先生");
		CustomerDao.saveFormalCustomers(Arrays.asList(customer));
		PhotoDao dao = new PhotoDao("C1", false);
		RoomBean room = new RoomBean();
		room.room_id = "r1";
		room.room_name = "客厅";
		room.room_type = "1";
		dao.addRoom(room, customer);
		// The photo sits at r1/p1.jpg under the customer's directory. The uploaded row later
		// reports this path as room r1 and file p1.jpg.
		File photo = new File(StoragePaths.getCustomerDir("C1", false), "r1/p1.jpg");
		write(photo, "a photo of the living room");
		dao.addPhoto(room, photo.getAbsolutePath(), false);
		File log = new File(StoragePaths.getTextFileDir(), "crash1.txt");
		// The first line of the log is read as the app version, which the crash row reports as ver
		// 1.0.
		write(log, "1.0\nAndroid 15\njava.lang.NullPointerException");

		Robolectric.setupService(NetWorkListenerService.class);
		// Starting the service sends nothing by itself; this connectivity broadcast is what
		// triggers the upload.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits both for the upload flag to clear and for the single pushed-uploads row,
				// so the later checks read finished results.
				return !NetWorkListenerService.isUploading && Backend.table("a_pushed_uploads").size() == 1;
			}
		}));
		Map<String, String> uploaded = Backend.table("resources").get(0);
		assertEquals("C1", uploaded.get("cid"));
		assertEquals("r1", uploaded.get("room"));
		assertEquals("p1.jpg", uploaded.get("file"));
		int[] counts = new PhotoDao("C1", false).getUploadCounts();
		// getUploadCounts returns two counts, and after the upload they must agree.
		assertEquals(counts[0], counts[1]);
		assertEquals("1.0", Backend.table("appyf_crashes").get(0).get("ver"));
		assertFalse(log.exists());
		// A sent log is kept under its name plus _ud rather than removed, and the original name no
		// longer exists.
		assertTrue(new File(log.getPath() + "_ud").exists());
	}

	@Test
	public void withoutWifiNothingIsSent() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network replaces the Wi-Fi one from setUp. The crash log must stay
		// unsent and in place.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		File log = new File(StoragePaths.getTextFileDir(), "crash2.txt");
		write(log, "1.0\nAndroid 15\nerror");
		Robolectric.setupService(NetWorkListenerService.class);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !NetWorkListenerService.isUploading;
			}
		}));
		assertEquals(0, Backend.table("appyf_crashes").size());
		assertTrue(log.exists());
	}

	@Test
	public void theUpdateServiceDownloadsANewerVersionOnWifiAndThenOffersIt() throws Exception {
		Map<String, String> version = new LinkedHashMap<String, String>();
		version.put("name", "2.0");
		// The version row points its url at a package served by the Backend. The name 2.0 is what
		// both the download record and the offered bundle must carry.
		version.put("url", Backend.url("/a/app/package.apk"));
		version.put("class", "0");
		Backend.table("appyf_versions").add(version);
		// The service gets the version list address from the config key key_url_app_version, or an
		// empty string if it is unset.
		final Intent start = new Intent(app, DownloadAppService.class).putExtra("url",
				PreferenceManager.getInstance().getConfigString("key_url_app_version", ""));
		// The first start downloads the package. Once it finishes, the record in the brand's
		// download directory names version 2.0, which the wait polls for.
		Robolectric.buildIntentService(DownloadAppService.class, start).create().handleIntent();
		final String dir = BrandUtils.getDownloadDir(app);
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2.0".equals(UpdateLogger.readRecord(dir).get("VERSION_NAME"));
			}
		}));

		// With the package already recorded, a second start offers it through AutoupdateActivity
		// and passes the version row in versionBundle.
		Robolectric.buildIntentService(DownloadAppService.class, start).create().handleIntent();
		Intent offered = shadowOf(app).getNextStartedActivity();
		assertEquals(AutoupdateActivity.class.getName(), offered.getComponent().getClassName());
		assertEquals("2.0", offered.getBundleExtra("versionBundle").getString("name"));
	}

	@Test
	public void aLongRunningServiceHoldsTheWakeLockOnlyWhileItHandlesAStart() {
		// startCommand runs the whole start before returning, so by then the lock has been taken
		// exactly once and released.
		YuntaiService service = Robolectric.buildService(YuntaiService.class,
				new Intent().putExtra("mIp", "yuntai-head")).create().startCommand(0, 1).get();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertFalse(lock.isHeld());
		assertEquals(1, shadowOf(lock).getTimesHeld());
		// onDestroy must also leave the lock released.
		service.onDestroy();
		assertFalse(lock.isHeld());
	}
}
