/*
 * Covers the measuring screens, all built around customer C30, who is stored by CustomerFixture
 * before each test with external storage marked mounted. The areas tested are the home page's
 * recent list and search, the measure report built from room tag files, the registration form
 * posted to Backend, the tip list with its web page, and the pan-tilt head screen with its scanner
 * and bound service. Work posted to the main looper is run with idle(). Background work is awaited
 * with CustomerFixture.settle on a Condition.
 */
package com.renlalio.cloudlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlalio.cloudlibrary.activity.MeasureReportActivity;
import com.renlalio.cloudlibrary.activity.MeasureTipActivity;
import com.renlalio.cloudlibrary.activity.ScaleRegistrationActivity;
import com.renlalio.cloudlibrary.activity.ScanActivity;
import com.renlalio.cloudlibrary.activity.YunTaiActivity;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.cloudlibrary.service.YuntaiService;
import com.renlalio.res.R;
import com.renlalio.stub.Backend;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Program A's measuring screens around the drawing: the measure report, the measuring
 * registration, the measuring tips and the pan-tilt head with its code scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasuringTest {
	/**
	 * The customer each test works on. forCustomer passes it to screens as the "customer" extra.
	 */
	private Customer customer;

	@Before
	public void setUp() throws Exception {
		// Storage is marked mounted before any screen reads or writes files under StoragePaths.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CustomerFixture.login();
		customer = CustomerFixture.customer("C30", "周女士", "待量房", false);
		CustomerFixture.store(customer);
	}

	/**
	 * Runs every task queued on the main looper, so posted UI updates have happened before
	 * anything is asserted.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds an explicit intent for the given screen that carries the test's customer.
	 */
	private Intent forCustomer(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("customer", customer);
	}

	@Test
	public void theMeasurePageSearchesNameAndIdWithoutItsFixedEntries() throws Exception {
		Customer li = CustomerFixture.customer("C31", "李先生", "待量房", false);
		// Both customers are stored in one call so the recent list holds C30 and C31.
		CustomerFixture.store(customer, li);
		new PhotoDao("C30", false).addRoom(new RoomBean("R1", "主卧", "", "65"), customer);
		new PhotoDao("C31", false).addRoom(new RoomBean("R2", "书房", "", "68"), li);
		Activity home = Robolectric.buildActivity(com.renlalio.cloudlibrary.activity.HomepageActivity.class).setup().get();
		idle();
		ListView recent = home.findViewById(R.id.listview_recent_customer);
		// The list has four rows with only two customers stored. After the search only C31 is
		// left, so the other rows do not survive the filter.
		assertEquals(4, recent.getAdapter().getCount());
		View page = recent;
		// The search box is not inside the list. This walks up through the parents until it
		// reaches a view that contains edit_search.
		while (page.findViewById(R.id.edit_search) == null) {
			page = (View) page.getParent();
		}
		((EditText) page.findViewById(R.id.edit_search)).setText("C31");
		// Setting the text filters the list at once, matching here on the customer id.
		assertEquals(1, recent.getAdapter().getCount());
		assertEquals("李先生", ((Customer) recent.getAdapter().getItem(0)).getCname());
	}

	@Test
	public void theReportIsBuiltFromTheRoomTagsKeptAsEditedAndBuiltAgainOnRequest() throws Exception {
		PhotoDao house = new PhotoDao("C30", false);
		house.addRoom(new RoomBean("R1", "主卧", "", "65"), customer);
		house.addRoom(new RoomBean("R2", "书房", "", "68"), customer);
		// Only room R1 gets a tag file, at <customer root>/C30/R1/R1tag.xml. R2 has none, so its
		// line in the report stays empty.
		File tags = new File(StoragePaths.getCustomerRoot() + "/C30/R1/R1tag.xml");
		tags.getParentFile().mkdirs();
		FileWriter out = new FileWriter(tags);
		// The file holds a comment, one basic item, and style and material items given as "2". The
		// expected report lists the comment first, then the items, with the two "2" values shown
		// as names.
		out.write("<tag><comment>朝南</comment><group name=\"基本\"><item>飘窗</item></group>"
				+ "<group name=\"风格\"><item>2</item></group><group name=\"材质\"><item>2</item></group></tag>");
		out.close();

		ActivityController<MeasureReportActivity> report = Robolectric.buildActivity(MeasureReportActivity.class,
				forCustomer(MeasureReportActivity.class)).setup();
		EditText content = report.get().findViewById(R.id.et_content);
		String built = content.getText().toString();
		// The report opens with the designer from the login, then the customer's name, address and
		// phone from the fixture.
		assertTrue(built, built.startsWith("设计师：Zhang\n客户姓名：周女士\n客户地址：长江花园\n联系电话：13800000000\n"));
		assertTrue(built, built.contains("\n  主卧 : 朝南,飘窗,欧式,多层实木板\n  书房 : \n预算："));

		content.setText("已改过的报告");
		// The screen is destroyed and a new one is built, showing that the edited text was kept
		// instead of the report being rebuilt.
		report.pause().stop().destroy();
		report = Robolectric.buildActivity(MeasureReportActivity.class, forCustomer(MeasureReportActivity.class)).setup();
		content = report.get().findViewById(R.id.et_content);
		assertEquals("已改过的报告", content.getText().toString());

		report.get().findViewById(R.id.tv_right).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button copies the report to the clipboard.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ClipboardManager clipboard = (ClipboardManager) report.get().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("已改过的报告", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		report.get().findViewById(R.id.tv_right).performClick();
		// The neutral button rebuilds the report from the tag files, so the text returns to the
		// first built version.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(built, content.getText().toString());
	}

	/**
	 * Fills the form and submits it. Callers wait for the outcome themselves.
	 */
	private ScaleRegistrationActivity register() throws Exception {
		ScaleRegistrationActivity form = Robolectric.buildActivity(ScaleRegistrationActivity.class,
				forCustomer(ScaleRegistrationActivity.class)).setup().get();
		((EditText) form.findViewById(R.id.et_lcdj_time)).setText("2026-12-20 14:30");
		((EditText) form.findViewById(R.id.et_room_style)).setText("3");
		((EditText) form.findViewById(R.id.et_living_style)).setText("2");
		((EditText) form.findViewById(R.id.et_area)).setText("120");
		form.findViewById(R.id.commit_lcdj_btn).performClick();
		return form;
	}

	@Test
	public void aRegistrationGoesToTheBackendAsXmlAndMarksTheCustomerMeasured() throws Exception {
		final ScaleRegistrationActivity form = register();
		CustomerFixture.settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return form.isFinishing();
			}
		});
		Map<String, String> row = Backend.find("scale_registers", "cid", "C30").get(0);
		assertEquals(CustomerFixture.USER, row.get("user"));
		// The time field is split into parts: the date into LC1, the hour 14 into LC2 and the
		// minute 30 into LC3.
		assertEquals("2026-12-20", row.get("LC1"));
		assertEquals("14", row.get("LC2"));
		assertEquals("30", row.get("LC3"));
		assertEquals("3", row.get("hxf"));
		assertEquals("120", row.get("area"));
		// register() never sets a measuring kind, yet lcxz holds the free-measure text.
		assertEquals(form.getString(R.string.ScaleRegistrationActivity_free_measure), row.get("lcxz"));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// A successful registration also changes the locally stored customer status to
		// measure-finished.
		assertEquals(form.getString(R.string.common_measure_finish), CustomerDao.getCustomer("C30", false).getCstatus());
	}

	@Test
	public void aRefusedRegistrationKeepsTheFormOpen() throws Exception {
		// With no user logged in, the registration is expected to be refused.
		YfApplication.getInstance().getCloudUser().logout();
		final ScaleRegistrationActivity form = register();
		final String refused = form.getString(R.string.ScaleRegistrationActivity_register_fail);
		// Waits for the failure toast, since on refusal the form never finishes.
		CustomerFixture.settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return refused.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(form.isFinishing());
		assertTrue(Backend.find("scale_registers", "cid", "C30").isEmpty());
	}

	@Test
	public void aTipChosenFromTheListShowsItsPageAndTheButtonGoesBack() {
		MeasureTipActivity tips = Robolectric.buildActivity(MeasureTipActivity.class).setup().get();
		RecyclerView list = tips.findViewById(R.id.lv_measure_tip);
		WebView page = tips.findViewById(R.id.wv_measure_tip);
		// A RecyclerView creates its item views only during layout. Without measure and layout,
		// findViewByPosition below would find nothing.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(3, list.getAdapter().getItemCount());
		// The first tip page is loaded as soon as the screen opens.
		assertEquals("file:///android_asset/measure_tip/1.html", shadowOf(page).getLastLoadedUrl());

		TextView second = (TextView) list.getLayoutManager().findViewByPosition(1);
		assertEquals("墙面与门窗", second.getText().toString());
		// Clicking the item at position 1 loads 2.html and hides the list.
		second.performClick();
		assertEquals("file:///android_asset/measure_tip/2.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.GONE, list.getVisibility());

		// The content button swaps back, showing the list and hiding the page.
		tips.findViewById(R.id.btn_measure_tip_content).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, page.getVisibility());
	}

	@Test
	public void theHeadsCodeScannedGivesItsMacToTheHeadService() {
		Context app = RuntimeEnvironment.getApplication();
		YuntaiService service = Robolectric.setupService(YuntaiService.class);
		// Robolectric does not bind services on its own, so the bind intent is answered with the
		// binder of the service built above.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, YuntaiService.class), new ComponentName(app, YuntaiService.class), service.onBind(null));
		// The camera permission is granted so the scanner screen can start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		YunTaiActivity head = Robolectric.buildActivity(YunTaiActivity.class).setup().get();
		idle();
		head.findViewById(R.id.tv_get_ip).performClick();
		// The scanner is started for a result, so its result is handed back to the head screen by
		// hand below.
		Intent scan = shadowOf(head).getNextStartedActivityForResult().intent;
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

		ActivityController<ScanActivity> scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup();
		// Reporting a decoded code as if it had been scanned finishes the scanner with that code
		// as its result.
		scanner.get().onScanQRCodeSuccess("A0:B1:C2:D3:E4:F5");
		assertTrue(scanner.get().isFinishing());
		shadowOf(head).receiveResult(scan, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
		// The head's own answers come from the service's controller through the screen's callback.
		head.findViewById(R.id.tv_connect_yuntai).performClick();
		idle();

		String[] console = ((TextView) head.findViewById(R.id.tv_console)).getText().toString().split("\n");
		// The first console line shows the scanned MAC, and connecting adds further lines after
		// it.
		assertEquals("MAC：A0:B1:C2:D3:E4:F5", console[0]);
		assertTrue(console.length > 1);
		assertEquals(View.VISIBLE, head.findViewById(R.id.tv_connect_yuntai).getVisibility());
	}

	@Test
	public void theDarkTipIsAddedOnceAndRemovedWhenTheLightComesBack() {
		ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class).setup().get();
		cn.bingoogolapple.qrcode.core.ScanBoxView box = ((cn.bingoogolapple.qrcode.zxing.ZXingView)
				scanner.findViewById(R.id.zxingview)).getScanBoxView();
		// The base tip is set first, so the test can check what gets appended to it.
		box.setTipText("对准云台上的二维码");
		scanner.onCameraAmbientBrightnessChanged(true);
		// Two dark reports in a row must append the light tip only once.
		scanner.onCameraAmbientBrightnessChanged(true);
		assertEquals("对准云台上的二维码\n" + scanner.getString(R.string.ScanActivity_open_light_tip), box.getTipText());
		scanner.onCameraAmbientBrightnessChanged(false);
		// Light coming back removes the appended tip and leaves the base text.
		assertEquals("对准云台上的二维码", box.getTipText());
	}
}
