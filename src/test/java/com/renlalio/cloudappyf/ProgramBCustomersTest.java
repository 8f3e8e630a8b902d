/*
 * Drives Program B's customer screens against seeded demo data, with TaskActivity built fresh in
 * setUp before every test. Each test clicks views, rows or dialog buttons and then checks the next
 * started Intent, the latest toast or dialog, or the static lists kept by the fragments and
 * TempCustomerActivity. settle() follows each action whose effect arrives later, so the assertions
 * see the finished state. What reached the server is read back from the Backend rows through
 * ProgramBRoutesFor, and menu() picks header popup entries by title rather than by position.
 */
package com.renlalio.cloudappyf;

import static com.renlalio.Screens.next;
import static com.renlalio.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.PhotoListActivity;
import com.renlalio.cloudlib.activity.RoomListActivity;
import com.renlalio.cloudlib.activity.SMSActivity;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.activity.TempCustomerActivity;
import com.renlalio.cloudlib.activity.fragment.FragmentDesign;
import com.renlalio.cloudlib.activity.fragment.FragmentProduce;
import com.renlalio.cloudlib.activity.fragment.FragmentScale;
import com.renlalio.cloudlib.activity.fragment.FragmentTemp;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Program B's customer lists, their actions, temporary customers and SMS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class ProgramBCustomersTest {

	/**
	 * The customer-list screen built in setUp; the row, tab and menu checks act through it, and
	 * menu() depends on it.
	 */
	private Activity task;

	@Before
	public void setUp() throws Exception {
		// isTemCLient is a static flag that outlives a single test in the same process, so it is
		// reset before anything else runs.
		Global.isTemCLient = false;
		// Seeding and logging in come before the activity is built, so TaskActivity starts with a
		// logged-in user and the seeded customers.
		DemoData.seed();
		DemoData.loggedIn();
		task = Robolectric.buildActivity(TaskActivity.class).setup().get();
		// Lets the customer loading finish, so every test starts with filled tabs.
		settle();
	}

	@Test
	public void customersAreListedByStageAndOpenTheirRooms() {
		// each tab holds the customers of its stage; the pushed temporary customer joins the first
		assertNotNull(FragmentTemp.ft.root_scrollview.findViewById(30700001));
		// Customer 1001 must sit on the scale tab only; the null check for 1002 shows that rows
		// are split by stage and not copied to every tab.
		assertNotNull(FragmentScale.fc.root_scrollview.findViewById(1001));
		assertNull(FragmentScale.fc.root_scrollview.findViewById(1002));
		assertNotNull(FragmentDesign.fd.root_scrollview.findViewById(1002));
		assertNotNull(FragmentProduce.fp.root_scrollview.findViewById(1003));
		// Only the one pushed temporary customer is present; the add-and-delete test relies on
		// this to find its new customer at index 1.
		assertEquals(1, TempCustomerActivity.getTempCustomers().size());

		// Each row's view id is its customer id, so the row is found straight on the activity.
		task.findViewById(1001).performClick();
		Activity rooms = next(task);
		assertTrue(rooms instanceof RoomListActivity);
		rooms.findViewById(R.id.header_rightButton).performClick();
		// The header button opens a dialog of room types; clicking item 0 starts PhotoListActivity
		// with the room's name and id.
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(types.getListView()).performItemClick(0);
		Intent toPhotos = shadowOf(rooms).getNextStartedActivity();
		assertEquals(PhotoListActivity.class.getName(), toPhotos.getComponent().getClassName());
		assertEquals("主卧房", toPhotos.getStringExtra("roomName"));
		// The intent's roomId must equal the first room RoomController now lists for 1001, so
		// choosing a type also stores the room.
		RoomController.Rooms.NRoom room = new RoomController("1001", false).getRoomList().nRooms.get(0);
		assertEquals(toPhotos.getStringExtra("roomId"), room.room_id);
		assertEquals("65", room.room_type);
	}

	@Test
	public void smsAndCallUseTheCustomersNumber() {
		// The SMS button is looked up inside row 1001 because every row has a button with the same
		// id.
		task.findViewById(1001).findViewById(R.id.item_customer_sms_btn).performClick();
		Activity sms = next(task);
		assertTrue(sms instanceof SMSActivity);
		sms.findViewById(R.id.btn_before_ruler).performClick();
		Intent sent = shadowOf(sms).getNextStartedActivity();
		// The message goes out as an ACTION_SENDTO intent to smsto: plus the customer's number,
		// and its body starts with the customer's name.
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("smsto:13800000001", sent.getData().toString());
		assertTrue(sent.getStringExtra("sms_body").startsWith("李四"));

		task.findViewById(1001).findViewById(R.id.item_customer_tel).performClick();
		// The tel view starts ACTION_DIAL from the task screen itself, with tel: plus the same
		// number.
		Intent dial = shadowOf(task).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getData().toString());
	}

	@Test
	public void theSmsTemplatesKeepTheTitleAndLeaveOutAMissingName() {
		Customer li = com.renlalio.cloudlibrary.CustomerFixture.customer("1001", "李四", "待量房", false);
		li.setCsex("男");
		java.util.ArrayList<Customer> one = new java.util.ArrayList<Customer>(java.util.Arrays.asList(li));
		// A single customer with csex set is passed as the customer_data extra, so SMSActivity
		// uses it instead of a row picked from the list.
		Activity sms = Robolectric.buildActivity(SMSActivity.class, new Intent().putExtra("customer_data", one)).setup().get();
		sms.findViewById(R.id.btn_before_ruler).performClick();
		// The first click's intent is taken off the queue unchecked, so the next
		// getNextStartedActivity returns the second click's intent.
		shadowOf(sms).getNextStartedActivity();
		sms.findViewById(R.id.btn_before_ruler).performClick();
		assertTrue(shadowOf(sms).getNextStartedActivity().getStringExtra("sms_body").startsWith("李四先生您好"));
		sms.findViewById(R.id.btn_before_shop).performClick();
		// The shop template puts the csex value itself right after the name, where the ruler
		// template put a title.
		assertTrue(shadowOf(sms).getNextStartedActivity().getStringExtra("sms_body").startsWith("李四男您好"));

		// The same customer is added again, making two recipients; with more than one, no single
		// name is used and the body starts with the greeting alone.
		one.add(li);
		sms = Robolectric.buildActivity(SMSActivity.class, new Intent().putExtra("customer_data", one)).setup().get();
		sms.findViewById(R.id.btn_before_shop).performClick();
		assertTrue(shadowOf(sms).getNextStartedActivity().getStringExtra("sms_body").startsWith("您好"));
	}

	@Test
	public void anInvalidCustomerIsReportedWithItsReasons() {
		// A long click on row 1002 opens the dialog of reasons for marking the customer invalid.
		task.findViewById(1002).performLongClick();
		AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		// no reason chosen: the dialog asks for one
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("请至少选择一个原因", ShadowToast.getTextOfLatestToast());
		((CheckBox) reasons.findViewById(R.id.ck_2)).setChecked(true);
		// With ck_2 ticked the positive button is accepted and a confirming dialog follows; its
		// positive button sends the report.
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("已设为无效客户", ShadowToast.getTextOfLatestToast());
		// The Backend row's lost field must hold the reason text tied to ck_2, showing that the
		// choice reached the server.
		assertEquals("价格不合适", ProgramBRoutesFor.customer("1002").get("lost"));
	}

	@Test
	public void aTemporaryCustomerNeedsNameTimeMobileAndBuilding() {
		Activity add = Robolectric.buildActivity(TempCustomerActivity.class).setup().get();
		// Commit checks name, then mobile, then building, and stops at the first failure, so each
		// fixed field moves the toast on to the next rule.
		add.findViewById(R.id.temp_btn_commit).performClick();
		assertEquals("请输入客户姓名", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.temp_name)).setText("孙丽");
		((EditText) add.findViewById(R.id.temp_mobile)).setText("1390");
		add.findViewById(R.id.temp_btn_commit).performClick();
		// The 4-digit "1390" is refused, while the 11-digit number below passes on to the building
		// check.
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.temp_mobile)).setText("13900000009");
		add.findViewById(R.id.temp_btn_commit).performClick();
		assertEquals("请输入楼盘", ShadowToast.getTextOfLatestToast());
		// Nothing was saved after the refusals, so the list still holds only the seeded temporary
		// customer.
		assertEquals(1, TempCustomerActivity.getTempCustomers().size());
	}

	@Test
	public void theMapSearchesAWalkingRouteToTheCustomer() {
		com.baidu.location.LocationClient.setFix(new com.baidu.location.BDLocation(23.12, 113.32, 10, "广州"));
		Intent intent = new Intent(RuntimeEnvironmentHolder.app(), com.renlalio.cloudlib.activity.MapActivity.class);
		// The destination is passed as two comma-separated numbers in gps, with its display name
		// in dest.
		intent.putExtra("gps", "113.33,23.13");
		intent.putExtra("dest", "花园小区");
		Activity map = com.renlalio.Screens.start(intent);
		// the known point is searched by bus at the first fix
		assertEquals(R.id.map_rb_bus, ((android.widget.RadioGroup) map.findViewById(R.id.map_rg_route)).getCheckedRadioButtonId());
		((android.widget.RadioButton) map.findViewById(R.id.map_rb_walk)).setChecked(true);
		// Switching to walking starts a new search; settle lets its plans fill map_mode_list.
		settle();
		android.widget.LinearLayout routes = (android.widget.LinearLayout) map.findViewById(R.id.map_mode_list);
		assertEquals(1, routes.getChildCount());
		assertEquals("方案1", ((android.widget.TextView) routes.getChildAt(0).findViewById(R.id.map_routeline_item_text)).getText().toString());
		// The single plan is labelled with number 1, and clicking it fills the detail list below.
		routes.getChildAt(0).performClick();
		assertTrue(((android.widget.LinearLayout) map.findViewById(R.id.map_mode_detail)).getChildCount() > 0);
	}

	@Test
	public void aTemporaryCustomerIsAddedDeletedAndTheListsRefreshedFromTheMenu() {
		// menu() matches TaskActivity_6 by its title, and this entry opens TempCustomerActivity.
		menu(task.getString(R.string.TaskActivity_6));
		Activity add = next(task);
		((EditText) add.findViewById(R.id.temp_name)).setText("孙丽");
		((EditText) add.findViewById(R.id.temp_mobile)).setText("13900000009");
		((EditText) add.findViewById(R.id.temp_loupan)).setText("滨江苑");
		((CheckBox) add.findViewById(R.id.add_contact_tip)).setChecked(false);
		add.findViewById(R.id.temp_btn_commit).performClick();
		// The add screen's result code and intent are handed to the task screen by hand with
		// receiveResult, which makes the lists refresh.
		shadowOf(task).receiveResult(new Intent(task, TempCustomerActivity.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		settle();
		// Index 1, because index 0 is the temporary customer that was seeded.
		Customer saved = TempCustomerActivity.getTempCustomers().get(1);
		assertEquals("孙丽", saved.getCname());
		assertEquals("临时客户", saved.getCstatus());
		// its row's id is its id's last ten digits
		View row = FragmentTemp.ft.root_scrollview.findViewById(Integer.parseInt(saved.getCid().substring(4)));
		// The row's tag holds the Customer, so the row can be matched back to the saved record by
		// cid.
		assertEquals(saved.getCid(), ((Customer) row.getTag()).getCid());

		row.performLongClick();
		// the dialog's OK is its negative button
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		// Deleting removes the customer from the static list and also detaches its row view from
		// the tab.
		assertEquals(1, TempCustomerActivity.getTempCustomers().size());
		assertNull(row.getParent());

		// a customer the server added since shows after "refresh customers" on the scale page
		((androidx.viewpager.widget.ViewPager) task.findViewById(R.id.pager)).setCurrentItem(1);
		// This customer is written to the Backend only after the lists have loaded, so it can show
		// only if the refresh entry fetches the list again.
		DemoData.row("customers", "user", DemoData.USER, "cid", "1004", "cname", "吴刚", "ctel", "13800000004", "cstatus", "待量房");
		menu(task.getString(R.string.TaskActivity_25));
		// The new row appears on the scale tab because its cstatus matches that stage.
		assertNotNull(FragmentScale.fc.root_scrollview.findViewById(1004));
	}

	@Test
	public void theDetailsShowWhatTheServerKnows() {
		Intent intent = new Intent(RuntimeEnvironmentHolder.app(), com.renlalio.cloudlib.activity.CustomerDetailActivity.class);
		Activity detail = com.renlalio.Screens.start(intent.putExtra("cid", "1002"));
		// The name row shows the name followed by a bracketed title.
		assertEquals("赵敏[女士]", value(detail, R.id.cd_name));
		assertEquals("13800000002", value(detail, R.id.cd_tel));
		// a temporary customer is shown from the phone's own list
		intent.putExtra("cid", "2024030700001").putExtra("isTemp", true);
		// The same intent is reused with the temporary customer's cid and isTemp set, so the name
		// is read from cd_name_temp.
		detail = com.renlalio.Screens.start(intent);
		assertEquals("钱多多", value(detail, R.id.cd_name_temp));
	}

	@Test
	public void groupSmsGoesToTheChosenCustomers() {
		// from home: the customers ticked in the groups
		com.renlalio.cloudlib.activity.SendToAllCustomerActivity groups = Robolectric.buildActivity(com.renlalio.cloudlib.activity.SendToAllCustomerActivity.class).setup().get();
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) groups.findViewById(R.id.phonelist);
		// Group 1 is expanded and its child 0 is built directly through the adapter; onChildClick
		// with that view ticks the customer.
		list.expandGroup(1);
		View row = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
		groups.onChildClick(list, row, 1, 0, 0);
		groups.findViewById(R.id.sure_tv).performClick();
		// Each chosen number is followed by a semicolon, so a single pick ends with a trailing
		// ';'.
		assertEquals("smsto:13800000001;", shadowOf(groups).getNextStartedActivity().getData().toString());

		// from the lists' menu: the whole group of the tab shown
		com.renlalio.common.YFConfig.instance().putBoolean("MULTISMS", true);
		// With MULTISMS set, the TaskActivity_9 entry opens the group-send screen for the tab
		// shown.
		menu(task.getString(R.string.TaskActivity_9));
		Activity all = next(task);
		android.widget.ListView types = (android.widget.ListView) all.findViewById(R.id.send_all_sms_lview);
		// populateItems makes the ListView build its rows before the send button reads them.
		shadowOf(types).populateItems();
		all.findViewById(R.id.send_all_sms_titleRight).performClick();
		assertEquals("smsto:13900000004;", shadowOf(all).getNextStartedActivity().getData().toString());
	}

	private static String value(Activity detail, int row) {
		// Every detail row holds its text in a view with the id cvalue, so the row is found first
		// and its cvalue inside it.
		return ((android.widget.TextView) detail.findViewById(row).findViewById(R.id.cvalue)).getText().toString();
	}

	/** Picks the entry with this title from the lists' header menu. */
	private void menu(String title) {
		// The popup is not among the activity's views, so the list is taken from the application's
		// latest PopupWindow.
		task.findViewById(R.id.header_rightButton).performClick();
		android.widget.ListView items = (android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Every entry whose mTitle equals title is clicked; if none matches, nothing is clicked.
		for (int i = 0; i < items.getCount(); i++)
			if (title.equals(((com.renlalio.cloudlib.view.ActionItem) items.getItemAtPosition(i)).mTitle))
				shadowOf(items).performItemClick(i);
		// Lets the chosen action's work finish before the caller checks its effects.
		settle();
	}

	static class RuntimeEnvironmentHolder {
		static android.content.Context app() {
			// The Robolectric application, used as the Context for explicit intents.
			return org.robolectric.RuntimeEnvironment.getApplication();
		}
	}

	/** The stand-in's rows of the demo user's customers. */
	static class ProgramBRoutesFor {
		/**
		 * Scans the demo user's customer rows in the Backend and returns the first one whose cid
		 * matches, or null if none does.
		 */
		static java.util.Map<String, String> customer(String cid) {
			for (java.util.Map<String, String> c : Backend.find("customers", "user", DemoData.USER))
				if (cid.equals(c.get("cid")))
					return c;
			return null;
		}
	}
}
