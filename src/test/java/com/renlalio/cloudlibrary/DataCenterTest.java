/*
 * Drives the data center screen under Robolectric against the Backend tables. Each test seeds
 * customers, folders or cloud rows, then clicks one of the screen's rows and confirms any dialog.
 * It then polls with Screens.waitFor until a toast or a DAO state shows that the background work
 * finished. setUp logs USER in and empties the Backend before every test, so rows added by one
 * test never reach the next. The migration test also binds SyncDataService by hand, so the
 * activity's bind call reaches a real service instance.
 */
package com.renlalio.cloudlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.renlalio.Screens;
import com.renlalio.cloudlibrary.activity.DataCenterActivity;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.cloudlibrary.service.SyncDataService;
import com.renlalio.res.R;
import com.renlalio.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The data center (DataCenterActivity with DataCenterBusiness and the data migration).
 */
@RunWith(RobolectricTestRunner.class)
public class DataCenterTest {

	/**
	 * The migration test's cloud row carries this same value in its "user" column, tying the row
	 * to the logged-in cid.
	 */
	private static final String USER = "u100";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The login string is built from USER, so the cid the activity works under is the one the
		// resource row names.
		YfApplication.getInstance().getCloudUser().login("cid=" + USER + "&nm=Zhang&tk=tok1&brd=sp");
		Backend.start();
		// Clearing after start makes every table begin empty for each test, whatever earlier tests
		// added.
		Backend.clear();
	}

	/**
	 * The name is set equal to the cid. The temp flag marks the customer as temporary or formal,
	 * matching the DAO save method each test calls.
	 */
	private static Customer customer(String cid, boolean temp) {
		Customer customer = new Customer(cid);
		customer.setCname(cid);
		customer.setTemp(temp);
		return customer;
	}

	@Test
	public void theMigrationFetchesEachCustomersDataPackageFromTheCloud() {
		CustomerDao.saveFormalCustomers(Arrays.asList(customer("C1", false), customer("C2", false)));
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("user", USER);
		row.put("cid", "C1");
		row.put("room", "r1");
		row.put("file", "p1.jpg");
		// The photo bytes travel Base64-encoded. The final assertion expects the room and file
		// columns to become the path r1/p1.jpg under C1's folder.
		row.put("data", Base64.getEncoder().encodeToString("a photo".getBytes()));
		Backend.table("resources").add(row);
		// Robolectric does not start services for bindService. Registering this instance's binder
		// under the component name hands it to the activity's bind call.
		SyncDataService service = Robolectric.setupService(SyncDataService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncDataService.class),
				service.onBind(new Intent()));

		DataCenterActivity activity = Robolectric.buildActivity(DataCenterActivity.class).setup().get();
		activity.findViewById(R.id.rl_data_migrate).performClick();
		final String finished = activity.getString(R.string.common_migrate_data_finish);
		// Migration finishes asynchronously, so this polls for the finish toast. The assertion
		// fails if waitFor reports false.
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return finished.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// C2 has no resource row, so only C1's downloaded file is checked.
		assertTrue(new File(StoragePaths.getCustomerDir("C1", false), "r1/p1.jpg").exists());
	}

	@Test
	public void clearingRemovesOnlyTheTemporaryCustomersWithoutPhotos() throws Exception {
		// T1 gets a room and a photo, while T2 gets nothing. T2 is therefore the only temporary
		// customer without photos.
		Customer kept = customer("T1", true);
		CustomerDao.saveTempCustomers(Arrays.asList(kept, customer("T2", true)));
		PhotoDao dao = new PhotoDao("T1", true);
		RoomBean room = new RoomBean();
		room.room_id = "r1";
		room.room_name = "客厅";
		dao.addRoom(room, kept);
		File photo = new File(StoragePaths.getCustomerDir("T1", true), "r1/p1.jpg");
		// An empty file is written so the path given to addPhoto points at a real file on disk.
		photo.getParentFile().mkdirs();
		new FileOutputStream(photo).close();
		dao.addPhoto(room, photo.getAbsolutePath(), false);

		DataCenterActivity activity = Robolectric.buildActivity(DataCenterActivity.class).setup().get();
		activity.findViewById(R.id.rl_clear_empty_customer).performClick();
		// Clearing first asks for confirmation. Pressing the positive button starts it, and idling
		// the main looper runs the tasks it posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The expected message is formatted with a count of 1, the single removed customer T2.
		final String cleared = activity.getString(R.string.DataCenterActivity_clear_customer_msg, 1);
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cleared.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// Only T1, which owns a photo, remains among the temporary customers.
		assertEquals(1, CustomerDao.getTempCustomers().size());
		assertEquals("T1", CustomerDao.getTempCustomers().get(0).getCid());
	}

	@Test
	public void historyFoldersThatNoCustomerListsAreRecoveredAsTemporaryCustomersOrCleared() throws Exception {
		// C1 is a listed formal customer with a folder. C0 has a folder but no customer entry, so
		// recovery is expected to register it as a temporary customer.
		CustomerDao.saveFormalCustomers(Arrays.asList(customer("C1", false)));
		new File(StoragePaths.getCustomerDir("C1", false)).mkdirs();
		new File(StoragePaths.getCustomerDir("C0", false)).mkdirs();
		DataCenterActivity activity = Robolectric.buildActivity(DataCenterActivity.class).setup().get();
		activity.findViewById(R.id.rl_recovery_history_customer).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CustomerDao.getCustomer("C0", true) != null;
			}
		}));

		// The C2 folder is made after recovery, so at clear time no customer lists it. The
		// recovery dialog is remembered so the wait below can tell when a new dialog appears.
		final File old = new File(StoragePaths.getCustomerDir("C2", false));
		old.mkdirs();
		final android.app.AlertDialog recovery = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.rl_clear_history_customer).performClick();
		// The clear confirmation appears asynchronously, so this waits until the latest dialog is
		// no longer the recovery one.
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != recovery;
			}
		}));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing must delete the unlisted C2 folder while keeping C1's folder, which a formal
		// customer still lists.
		assertTrue(!old.exists() && new File(StoragePaths.getCustomerDir("C1", false)).exists());
	}
}
