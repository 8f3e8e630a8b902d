/*
 * Robolectric tests of the customer screens: listing by stage and by search, adding and editing
 * temporary customers, showing backend details, uploading at launch, merging a temporary customer
 * into a formal one, deleting or invalidating, texting from templates, backup and restore, and the
 * recent list on the home screen. Each test logs in through CustomerFixture, seeds customers with
 * CustomerFixture.store, rooms and photos through PhotoDao and backend rows with
 * CustomerFixture.row, then clicks views and answers dialogs. Results are read from CustomerDao,
 * PhotoDao, the Backend tables or the next started intent. Posted work is run by idling the main
 * looper, and slower work is awaited with CustomerFixture.settle and a Condition.
 */
package com.renlalio.cloudlibrary;

import static com.renlalio.cloudlibrary.CustomerFixture.customer;
import static com.renlalio.cloudlibrary.CustomerFixture.names;
import static com.renlalio.cloudlibrary.CustomerFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalio.cloudlib.activity.TempCustomerActivity;
import com.renlalio.cloudlibrary.activity.CustomerDetailActivity;
import com.renlalio.cloudlibrary.activity.CustomerInfoActivity;
import com.renlalio.cloudlibrary.activity.DataRecoveryActivity;
import com.renlalio.cloudlibrary.activity.HomepageActivity;
import com.renlalio.cloudlibrary.activity.RoomListActivity;
import com.renlalio.cloudlibrary.activity.SMStemplateActivity;
import com.renlalio.cloudlibrary.customview.ECSegmentedControl;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;
import com.renlalio.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Program A's customers.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts logged in as CustomerFixture.USER, which the launch test later expects
		// on uploaded rows.
		CustomerFixture.login();
	}

	/**
	 * Opens the home screen on its customer page (currentPage 1) and idles the main looper so the
	 * list is filled before a test reads it.
	 */
	private static HomepageActivity customerPage() {
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class,
				new Intent().putExtra("currentPage", 1)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/**
	 * Collects the name of each adapter row in order; every row must be a Customer or the cast
	 * fails.
	 */
	private static List<String> shown(ListView list) {
		List<String> shown = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add(((Customer) list.getItemAtPosition(i)).getCname());
		}
		return shown;
	}

	/** Presses a button of the dialog; its listener runs on the main looper. */
	static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens one customer's page, fully set up, with the id passed as the customerId extra.
	 */
	private static CustomerInfoActivity info(String cid) {
		return Robolectric.buildActivity(CustomerInfoActivity.class, new Intent().putExtra("customerId", cid)).setup().get();
	}

	@Test
	public void theCustomerPageListsTheStoredCustomersByStageSearchesAndOpensOne() throws Exception {
		// One customer per stage: T1 temporary, C1 waiting to be measured, C2 measured; the list's
		// first tab shows only T1.
		CustomerFixture.store(customer("T1", "赵先生", "临时客户", true), customer("C1", "王先生", "待量房", false),
				customer("C2", "李女士", "已量房", false));
		HomepageActivity home = customerPage();
		ListView list = (ListView) home.findViewById(R.id.listview_contacts);
		assertEquals(CustomerFixture.list("赵先生"), shown(list));
		ECSegmentedControl stages = (ECSegmentedControl) home.findViewById(R.id.contacts_header);
		// Tabs 1 and 2 each show the single customer of their stage.
		stages.getChildAt(1).performClick();
		assertEquals(CustomerFixture.list("王先生"), shown(list));
		stages.getChildAt(2).performClick();
		assertEquals(CustomerFixture.list("李女士"), shown(list));

		((EditText) home.findViewById(R.id.edit_search)).setText("先生");
		// The search is typed while tab 2 is selected, yet it returns T1 and C1 from the other two
		// stages, so searching spans every stage.
		assertEquals(CustomerFixture.list("赵先生", "王先生"), shown(list));
		// Row 1 of the search result is C1, the customer whose page is checked next.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(CustomerInfoActivity.class.getName(), opened.getComponent().getClassName());

		CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, opened).setup().get();
		assertEquals("王先生", ((TextView) info.findViewById(R.id.tv_customerName)).getText().toString());
		assertEquals("待量房", ((TextView) info.findViewById(R.id.tv_status)).getText().toString());
		// Opening the page has to set the stored customer's read flag.
		assertTrue("opening marks the customer read", CustomerDao.getCustomer("C1", false).read);
	}

	@Test
	public void aTempCustomerIsAddedWithItsChecksAndShowsOnTheList() throws Exception {
		HomepageActivity home = customerPage();
		home.findViewById(R.id.fl_new_temp_customer).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(TempCustomerActivity.class.getName(), started.getComponent().getClassName());

		TempCustomerActivity add = Robolectric.buildActivity(TempCustomerActivity.class, started).setup().get();
		add.findViewById(R.id.temp_btn_commit).performClick();
		// Committing with an empty name is refused with a toast naming the missing field.
		assertEquals("请输入客户姓名", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.temp_name)).setText("孙先生");
		((EditText) add.findViewById(R.id.temp_mobile)).setText("12345");
		add.findViewById(R.id.temp_btn_commit).performClick();
		// A five-digit mobile is refused too, and nothing is stored; the next attempt uses eleven
		// digits and passes.
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(CustomerDao.getTempCustomers().isEmpty());
		((EditText) add.findViewById(R.id.temp_mobile)).setText("13812345678");
		((EditText) add.findViewById(R.id.temp_loupan)).setText("滨江花园");
		add.findViewById(R.id.temp_btn_commit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals(CustomerFixture.list("孙先生"), names(CustomerDao.getTempCustomers()));

		// Delivers the form's result back to the home screen and idles, after which the new
		// temporary customer is listed.
		shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CustomerFixture.list("孙先生"), shown((ListView) home.findViewById(R.id.listview_contacts)));

		// the customer's page edits it in the same form
		String cid = CustomerDao.getTempCustomers().get(0).getCid();
		// Editing from the customer's page reopens the same form filled with the stored values;
		// saving renames the customer and keeps its cid.
		CustomerInfoActivity info = info(cid);
		info.findViewById(R.id.rl_edit_customer).performClick();
		TempCustomerActivity edit = Robolectric.buildActivity(TempCustomerActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("13812345678", ((EditText) edit.findViewById(R.id.temp_mobile)).getText().toString());
		((EditText) edit.findViewById(R.id.temp_name)).setText("孙先生2");
		edit.findViewById(R.id.temp_btn_commit).performClick();
		assertEquals(CustomerFixture.list("孙先生2"), names(CustomerDao.getTempCustomers()));
		assertEquals(cid, CustomerDao.getTempCustomers().get(0).getCid());
	}

	@Test
	public void aFormalCustomerShowsTheDetailsTheBackendHolds() throws Exception {
		CustomerFixture.store(customer("C1", "王先生", "待量房", false));
		// Backend row for C1 giving the fields the detail screen shows, including csex and
		// lc_area.
		CustomerFixture.row("C1", "cname", "王先生", "csex", "先生", "ctel", "13900000000", "caddr", "长江路8号", "lc_area", "120");
		CustomerInfoActivity info = info("C1");
		// For a formal customer the edit row opens CustomerDetailActivity rather than the
		// temporary form.
		info.findViewById(R.id.rl_edit_customer).performClick();
		Intent started = shadowOf(info).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), started.getComponent().getClassName());

		final CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class, started).setup().get();
		// The details arrive after setup, so the test waits until the name row has text.
		settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return value(detail, R.id.cd_name).length() > 0;
			}
		});
		// The name row joins cname with csex in brackets: cname 王先生 and csex 先生 give 王先生[先生].
		assertEquals("王先生[先生]", value(detail, R.id.cd_name));
		assertEquals("长江路8号", value(detail, R.id.cd_addr));
		assertEquals("120", value(detail, R.id.cl_area));
	}

	/**
	 * Each detail row is a view whose cvalue child holds the value text.
	 */
	private static String value(Activity screen, int row) {
		return ((TextView) screen.findViewById(row).findViewById(R.id.cvalue)).getText().toString();
	}

	@Test
	public void theLaunchSendsTheCustomersToTheBackendAndThePageFetchesThem() throws Exception {
		CustomerFixture.store(customer("T5", "吕先生", "临时客户", true), customer("C5", "周先生", "待量房", false));
		// a shop's account, launched before: the launch uploads every customer on its way to the homepage
		YfApplication.getInstance().getCloudUser().login("cid=" + CustomerFixture.USER + "&nm=Zhang&tk=tok1&brd=sp&shop=一号店");
		// The saved versionName is set to the installed version and external storage is marked
		// mounted before the launch screen is built.
		PreferenceManager.getInstance().putString("versionName", com.renlalio.common.utils.DeviceInfo.getVersionName(RuntimeEnvironment.getApplication()));
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		// Upload runs after the launch screen is set up, so the test waits for C5's row in the
		// customers table.
		settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return Backend.find("customers", "cid", "C5").size() == 1;
			}
		});
		// Only C5 reaches the table; T5, the temporary customer, is not uploaded, and the row's
		// user field is the logged-in USER.
		assertEquals("a temporary customer stays on the device", 1, Backend.table("customers").size());
		assertEquals("周先生", Backend.find("customers", "cid", "C5").get(0).get("cname"));
		assertEquals(CustomerFixture.USER, Backend.find("customers", "cid", "C5").get(0).get("user"));

		// A new backend row, C6 with cstatus 已量房; refreshing the customer page has to fetch it,
		// raising the formal count from 1 to 2.
		CustomerFixture.row("C6", "cname", "吴女士", "cstatus", "已量房");
		customerPage().refreshCustomers();
		settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return CustomerDao.getFormalCustomers().size() == 2;
			}
		});
		// The DAO's stage 1 then holds C6 alone, not C5, whose status is the earlier stage.
		assertEquals(CustomerFixture.list("吴女士"), names(CustomerDao.getStageCustomers(1)));
	}

	@Test
	public void aTempCustomerIsMadeFormalAtOnceWithItsRooms() throws Exception {
		// With this preference at 2 the merge button makes the temporary customer formal without
		// showing a picker.
		PreferenceManager.getInstance().putInt("TEMPCLIENT_MERGEMODE", 2);
		CustomerFixture.store(customer("T7", "郑先生", "临时客户", true));
		new PhotoDao("T7", true).insertRoom(new RoomBean("R1", "主卧房", "主卧房", "65"));
		CustomerInfoActivity info = info("T7");
		info.findViewById(R.id.btn_merge_customer).performClick();
		settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return CustomerDao.getFormalCustomers().size() == 1;
			}
		});
		// The new formal customer keeps the name, is no longer temporary, is uploaded once, and
		// takes over the room; the temporary record is gone.
		Customer formal = CustomerDao.getFormalCustomers().get(0);
		assertEquals("郑先生", formal.getCname());
		assertFalse(formal.isTemp());
		assertEquals(1, Backend.find("customers", "cid", formal.getCid()).size());
		assertEquals("主卧房", new PhotoDao(formal.getCid(), false).getRooms().get(0).room_name);
		assertNull(CustomerDao.getTempCustomer("T7"));
		// Idling runs posted work, after which the temporary customer's page is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the merged temp customer's page closes", info.isFinishing());
	}

	@Test
	public void aTempCustomerIsMergedIntoTheFormalOnePickedByStage() throws Exception {
		// A temporary and a formal customer with the same name; the temporary one has a room that
		// should move across.
		CustomerFixture.store(customer("T8", "钱先生", "临时客户", true), customer("C8", "钱先生", "已量房", false));
		new PhotoDao("T8", true).insertRoom(new RoomBean("R2", "书房", "书房", "68"));
		final CustomerInfoActivity info = info("T8");
		info.findViewById(R.id.btn_merge_customer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView picker = (ListView) info.findViewById(R.id.listview_contacts);
		((ECSegmentedControl) info.findViewById(R.id.contacts_header)).getChildAt(1).performClick();
		assertEquals(CustomerFixture.list("钱先生"), shown(picker));
		picker.performItemClick(picker.getAdapter().getView(0, null, picker), 0, 0);
		// Choosing C8 raises a confirmation dialog, answered with the negative button.
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// One-element array because the anonymous Condition cannot assign a local;
		// getNextStartedActivity removes the intent it returns, so the first non-null one must be
		// kept here.
		final Intent[] next = new Intent[1];
		settle(new CustomerFixture.Condition() {
			public boolean holds() {
				next[0] = shadowOf(info).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// The room list opens for C8, which now holds the temporary customer's room.
		assertEquals(RoomListActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("书房", new PhotoDao("C8", false).getRooms().get(0).room_name);
		assertEquals("C8", ((Customer) next[0].getSerializableExtra("customer")).getCid());
	}

	@Test
	public void theHeaderDeletesAnEmptyTempCustomerAndSetsAFormalOneInvalid() throws Exception {
		// T9 temporary without photos, T10 temporary with a photo, C9 and C10 formal in the same
		// stage.
		CustomerFixture.store(customer("T9", "冯先生", "临时客户", true), customer("T10", "陈先生", "临时客户", true),
				customer("C9", "褚女士", "待量房", false), customer("C10", "卫女士", "待量房", false));
		new PhotoDao("T10", true).insertRoom(new RoomBean("R3", "厨房", "厨房", "71"));
		// A file is created in room R3's folder under T10 and registered with addPhoto, so T10
		// counts as having photos.
		File photo = new File(new File(StoragePaths.getCustomerDir("T10", true), "R3"), "a.jpg");
		photo.createNewFile();
		new PhotoDao("T10", true).addPhoto(new RoomBean("R3", "", "", ""), photo.getPath(), false);

		// The header's right button on T9 deletes it after one confirmation and closes the page.
		CustomerInfoActivity empty = info("T9");
		empty.findViewById(R.id.tv_right).performClick();
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(CustomerDao.getTempCustomer("T9"));
		assertTrue(empty.isFinishing());

		CustomerInfoActivity withPhotos = info("T10");
		withPhotos.findViewById(R.id.tv_right).performClick();
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The same steps on T10 are refused with a toast, and the customer stays stored.
		assertEquals("该客户还有照片，不能删除", ShadowToast.getTextOfLatestToast());
		assertEquals("陈先生", CustomerDao.getTempCustomer("T10").getCname());

		CustomerInfoActivity formal = info("C9");
		formal.findViewById(R.id.tv_right).performClick();
		AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		// For a formal customer the button opens a reasons dialog; confirming with none checked is
		// refused with a toast.
		answer(reasons, DialogInterface.BUTTON_POSITIVE);
		assertEquals("请至少选择一个原因", ShadowToast.getTextOfLatestToast());
		shadowOf(reasons).clickOnItem(0);
		answer(reasons, DialogInterface.BUTTON_POSITIVE);
		// After one reason is checked and confirmed, a second dialog is confirmed and C9's status
		// becomes 无效客户.
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("无效客户", CustomerDao.getCustomer("C9", false).getCstatus());
		HomepageActivity home = customerPage();
		((ECSegmentedControl) home.findViewById(R.id.contacts_header)).getChildAt(1).performClick();
		// C9 was stored before C10 but now comes after it in that stage, as invalid customers sort
		// last.
		assertEquals("an invalid customer goes last", CustomerFixture.list("卫女士", "褚女士"),
				shown((ListView) home.findViewById(R.id.listview_contacts)));
	}

	@Test
	public void thePhoneRowCallsOrTextsFromTheSmsTemplates() throws Exception {
		Customer jiang = customer("C11", "蒋", "待量房", false);
		// Stored time and sex feed the SMS text: sex 女 becomes the 女士 title after the name, and
		// the day and hour of ctime are written as 日 and 点.
		jiang.setCtime("2026-12-03 09:30");
		jiang.setCsex("女");
		CustomerFixture.store(jiang);
		CustomerInfoActivity info = info("C11");
		info.findViewById(R.id.rl_phonenumber).performClick();
		// Item 1 of the phone row's dialog opens the SMS template screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sms = shadowOf(info).getNextStartedActivity();
		assertEquals(SMStemplateActivity.class.getName(), sms.getComponent().getClassName());

		ActivityController<SMStemplateActivity> controller = Robolectric.buildActivity(SMStemplateActivity.class, sms).setup();
		SMStemplateActivity templates = controller.get();
		templates.findViewById(R.id.btn_before_ruler).performClick();
		// back from the SMS app, a second tap keeps the title
		shadowOf(templates).getNextStartedActivity();
		controller.pause().resume();
		templates.findViewById(R.id.btn_before_ruler).performClick();
		Intent text = shadowOf(templates).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, text.getAction());
		// The number in smsto: is the one CustomerFixture.customer gave this customer.
		assertEquals("smsto:13800000000", text.getDataString());
		assertTrue(text.getStringExtra("sms_body"), text.getStringExtra("sms_body").contains("蒋女士")
				&& text.getStringExtra("sms_body").contains("3日9点"));
	}

	@Test
	public void aBackedUpCustomerIsRestoredFromDataRecovery() throws Exception {
		Customer wang = customer("C12", "韩先生", "待量房", false);
		CustomerFixture.store(wang);
		PhotoDao dao = new PhotoDao("C12", false);
		// Room R4 with one photo file on disk, so the backup has content to restore.
		dao.insertRoom(new RoomBean("R4", "客餐厅", "客餐厅", "69"));
		final File photo = new File(new File(StoragePaths.getCustomerDir("C12", false), "R4"), "b.jpg");
		photo.createNewFile();
		dao.addPhoto(dao.getRoom("R4"), photo.getPath(), false);

		RoomListActivity rooms = Robolectric.buildActivity(RoomListActivity.class, new Intent().putExtra("customer", wang)).setup().get();
		GridView menu = (GridView) rooms.findViewById(R.id.gridview_operate_menu);
		// The menu items are maps; the backup entry is found by its function_name, not by
		// position.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if ("数据备份".equals(((Map) menu.getItemAtPosition(i)).get("function_name"))) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			}
		}
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Backup runs after the confirmation, so the test waits until the customer is flagged as
		// backed up.
		settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return CustomerDao.getCustomer("C12", false).isBackup();
			}
		});
		// Deleting the photo and the room list file leaves only the backup to restore from.
		photo.delete();
		new File(StoragePaths.getCustomerDir("C12", false), "C12.roomlist.xml").delete();

		DataRecoveryActivity recovery = Robolectric.buildActivity(DataRecoveryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((ECSegmentedControl) recovery.findViewById(R.id.contacts_header)).getChildAt(1).performClick();
		ListView list = (ListView) recovery.findViewById(R.id.listview_contacts);
		assertEquals(CustomerFixture.list("韩先生"), shown(list));
		list.performItemClick(list.getAdapter().getView(0, list.getChildAt(0), list), 0, 0);
		// With the row selected, the right header button and a confirmation start the restore,
		// awaited until the photo file is back.
		recovery.findViewById(R.id.tv_right).performClick();
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return photo.exists();
			}
		});
		assertEquals("客餐厅", new PhotoDao("C12", false).getRooms().get(0).room_name);
	}

	@Test
	public void theMeasuringPageListsTheCustomersWithNewRoomsLatestFirst() throws Exception {
		Customer sun = customer("C13", "孙女士", "待量房", false);
		Customer li = customer("C14", "李先生", "待量房", false);
		// Both are measuring-stage customers; rooms are added to C13 first and C14 second.
		CustomerFixture.store(sun, li);
		new PhotoDao("C13", false).addRoom(new RoomBean("R5", "书房", "书房", "68"), sun);
		// The pause gives the two rooms different times, on which the latest-first order depends.
		Thread.sleep(5);
		new PhotoDao("C14", false).addRoom(new RoomBean("R6", "厨房", "厨房", "71"), li);
		ActivityController<HomepageActivity> page = Robolectric.buildActivity(HomepageActivity.class).setup();
		HomepageActivity home = page.get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView recent = (ListView) home.findViewById(R.id.listview_recent_customer);
		// Two fixed entries head the recent list, then customers by their latest room, newest
		// first, so C14 comes before C13.
		assertEquals(CustomerFixture.list("云应用团队", "消息中心", "李先生", "孙女士"), shown(recent));
		// Long-pressing position 2 (C14) and choosing item 0 takes it off the recent list.
		recent.getOnItemLongClickListener().onItemLongClick(recent, null, 2, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		recent = (ListView) home.findViewById(R.id.listview_recent_customer);
		assertEquals(CustomerFixture.list("云应用团队", "消息中心", "孙女士"), shown(recent));
		// Position 2 now holds C13, and tapping it opens its room list.
		recent.performItemClick(null, 2, 2);
		Intent rooms = shadowOf(home).getNextStartedActivity();
		assertEquals(RoomListActivity.class.getName(), rooms.getComponent().getClassName());
		assertEquals("C13", ((Customer) rooms.getSerializableExtra("customer")).getCid());
		page.pause().resume();
		// Position 0, the first fixed entry, opens TeamProductActivity.
		recent.performItemClick(null, 0, 0);
		assertEquals("com.renlalio.cloudlibrary.activity.TeamProductActivity",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
