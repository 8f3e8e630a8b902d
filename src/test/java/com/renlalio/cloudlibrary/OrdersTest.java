/*
 * Tests the order screens against Backend's order tables. Each test logs a user in and seeds rows
 * with row() and order(), the screens fetch them in the background, and the assertions use
 * Screens.waitFor to poll until an adapter or text appears. row() returns the same map it adds to
 * the table, so a test can watch a field the app changes, as the resubmit test does with the
 * status. The areas covered are grouping in the order list, falling back to the last answer, the
 * empty state, the detail screen, comments, and the package and attachment lists.
 */
package com.renlalio.cloudlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalio.cloudlib.bean.Attachment;
import com.renlalio.cloudlib.bean.Comment;
import com.renlalio.cloudlibrary.activity.OrderAttachmentActivity;
import com.renlalio.cloudlibrary.activity.OrderCommentActivity;
import com.renlalio.cloudlibrary.activity.OrderDetailActivity;
import com.renlalio.cloudlibrary.activity.OrderManageActivity;
import com.renlalio.cloudlibrary.activity.OrderPackageActivity;
import com.renlalio.cloudlibrary.entity.OrderDetail;
import com.renlalio.cloudlibrary.entity.Package;
import com.renlalio.common.AppPreferences;
import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;
import com.renlalio.Screens;
import com.renlalio.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Program A's orders, on the backend stand-in's order routes.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private static final String USER = "u100";

	@Before
	public void setUp() throws Exception {
		// The same login as elsewhere but without a shop.
		YfApplication.getInstance().getCloudUser().login("cid=" + USER + "&nm=Zhang&tk=tok1&brd=sp");
		Backend.start();
		Backend.clear();
		// A users row whose name and token match the login above.
		row("appyf_users", "name", USER, "password", "pw", "nm", "Zhang", "token", "tok1");
	}

	/**
	 * Adds a row built from name/value pairs. The loop needs i + 1 < length, so with ("a", "1",
	 * "b") only a=1 is stored and a trailing name is dropped. The returned map is the one added to
	 * the table.
	 */
	private static Map<String, String> row(String table, String... fieldsAndValues) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
			row.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		Backend.table(table).add(row);
		return row;
	}

	/**
	 * Seeds an order for USER with fixed customer details. budan "1" marks a reissue, which the
	 * list test expects in its own group.
	 */
	private static Map<String, String> order(String code, String status, String budan) {
		return row("appyf_orders", "user", USER, "code", code, "status", status, "budan", budan,
				"customer_name", "王先生", "product_info", "衣柜", "mat_color", "白", "customer_id", "C1",
				"customer_tel", "13800000000", "customer_addr", "长江路1号", "create_time", "2026-12-01",
				"jf_date", "2027-01-15");
	}

	/**
	 * Collects the group titles in adapter order.
	 */
	private static List<String> groups(ExpandableListAdapter adapter) {
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			groups.add((String) adapter.getGroup(i));
		}
		return groups;
	}

	/**
	 * Opens the detail screen and waits until the customer name is filled in, which is taken as
	 * the sign that the fetch has finished.
	 */
	private static ActivityController<OrderDetailActivity> detail(String code, String status) throws Exception {
		ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("code", code).putExtra("status", status)).setup();
		final OrderDetailActivity activity = controller.get();
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) activity.findViewById(R.id.cname)).getText().length() > 0;
			}
		}));
		return controller;
	}

	@Test
	public void theOrderListGroupsTheOrdersByStatusWithReissuesApartAndOpensOne() throws Exception {
		order("A1", "审核中", "0");
		order("A2", "审核中", "1");
		order("B1", "建单中", "0");
		// The reminder count is set to 2 so the test can see opening the list reset it to 0.
		AppPreferences.getInstance().putInt("remind_ddgl", 2);
		OrderManageActivity activity = Robolectric.buildActivity(OrderManageActivity.class).setup().get();
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.order_group_listview);
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null;
			}
		}));
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Reissues are grouped after the normal orders, under "补单-" plus their status. A2 is
		// therefore not in the first "审核中" group, which keeps only A1.
		assertEquals(Arrays.asList("审核中", "建单中", "补单-审核中"), groups(adapter));
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(0, AppPreferences.getInstance().getInt("remind_ddgl", 0));

		// The child view is built straight from the adapter at group 2, position 0, because the
		// list is never laid out in this test.
		View child = adapter.getChildView(2, 0, true, null, list);
		assertEquals("A2", ((TextView) child.findViewById(R.id.order_code)).getText().toString());
		child.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("A2", opened.getStringExtra("code"));
		// The status extra is the plain status, without the reissue prefix.
		assertEquals("审核中", opened.getStringExtra("status"));
	}

	@Test
	public void anOrderListThatCannotBeFetchedComesFromTheLastAnswer() throws Exception {
		order("A1", "审核中", "0");
		final OrderManageActivity first = Robolectric.buildActivity(OrderManageActivity.class).setup().get();
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ExpandableListView) first.findViewById(R.id.order_group_listview)).getExpandableListAdapter() != null;
			}
		}));
		// The order address is changed so that the refreshed fetch fails. The second screen still
		// shows the groups from the first answer.
		PreferenceManager.getInstance().putString(AppConstants.KEY_ORDER_URL, "http://127.0.0.1:1/order");
		final OrderManageActivity second = Robolectric.buildActivity(OrderManageActivity.class,
				new Intent().putExtra("refresh", true)).setup().get();
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ExpandableListView) second.findViewById(R.id.order_group_listview)).getExpandableListAdapter() != null;
			}
		}));
		assertEquals(Arrays.asList("审核中"),
				groups(((ExpandableListView) second.findViewById(R.id.order_group_listview)).getExpandableListAdapter()));
	}

	@Test
	public void ordersFetchedAfterAnEmptyAnswerAreShown() throws Exception {
		// With no orders stored, the empty-state view appears.
		OrderManageActivity activity = Robolectric.buildActivity(OrderManageActivity.class).setup().get();
		final View list = activity.findViewById(R.id.order_group_listview);
		final View none = activity.findViewById(R.id.txt_no_data);
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		}));
		order("A1", "审核中", "0");
		// tv_right fetches again, and the order added after the empty answer must now be shown.
		activity.findViewById(R.id.tv_right).performClick();
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ExpandableListView) list).getExpandableListAdapter() != null;
			}
		}));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, none.getVisibility());
	}

	@Test
	public void anOrderShowsItsDetailsAndCountsAndAReturnedOrderIsResubmitted() throws Exception {
		// budan "1" is why the reissue field is expected to read "是".
		final Map<String, String> order = order("A1", "审核退回", "1");
		row("appyf_comments", "code", "A1", "name", "客服", "content", "请确认尺寸", "posttime", "2026-12-02");
		row("appyf_packages", "code", "A1", "pkgnum", "P1", "pkgname", "柜体", "batch", "1", "step", "入库",
				"ruku", "是", "chucang", "否");
		ActivityController<OrderDetailActivity> controller = detail("A1", "审核退回");
		OrderDetailActivity activity = controller.get();
		assertEquals("王先生", ((TextView) activity.findViewById(R.id.cname)).getText().toString());
		assertEquals("是", ((TextView) activity.findViewById(R.id.cissupplement)).getText().toString());
		assertEquals("2027-01-15", ((TextView) activity.findViewById(R.id.cjfdate)).getText().toString());
		// program A's own title bar alone, and the last rows with their names
		assertEquals(View.GONE, activity.findViewById(R.id.header).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.yfHeader).getVisibility());
		// The "附件信息" heading must appear somewhere under the root view.
		assertTrue(Screens.texts(activity.findViewById(R.id.ccomment).getRootView()).contains("附件信息"));
		// The counts come from the record_num format string: 1 comment and 0 attachments.
		assertEquals(activity.getString(R.string.OrderDetailActivity_record_num, 1),
				((TextView) activity.findViewById(R.id.ccomment)).getText().toString());
		assertEquals(activity.getString(R.string.OrderDetailActivity_record_num, 0),
				((TextView) activity.findViewById(R.id.cattachment)).getText().toString());

		activity.findViewById(R.id.ctel).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Tapping the phone opens the dialer for the order's number without placing a call.
		assertEquals("tel:13800000000", dial.getDataString());
		// The screen is resumed before the next click, as if returning from the dialer.
		controller.pause().resume();

		activity.findViewById(R.id.cpackage).performClick();
		Intent packages = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderPackageActivity.class.getName(), packages.getComponent().getClassName());
		// The packages are passed on as a serializable list, here holding one package.
		assertEquals(1, ((List<?>) packages.getSerializableExtra("packages")).size());

		activity.findViewById(R.id.tv_right).performClick();
		// The dialog is confirmed with its negative button. The stored row's status then changes
		// to "待审核", which the poll sees through the shared map.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "待审核".equals(order.get("status"));
			}
		}));
		// The toast arrives after the status change, so it is waited for separately.
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}));
		assertEquals(activity.getString(R.string.OrderDetailActivity_submit_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCommentIsSentAndAddedButAnEmptyOneIsRefused() throws Exception {
		order("A1", "审核中", "0");
		OrderDetail od = new OrderDetail();
		od.setCode("A1");
		od.setComments(new ArrayList<Comment>());
		OrderCommentActivity activity = Robolectric.buildActivity(OrderCommentActivity.class,
				new Intent().putExtra("comments", od)).setup().get();
		EditText edit = (EditText) activity.findViewById(R.id.order_comment_et);
		final LinearLayout comments = (LinearLayout) activity.findViewById(R.id.order_comments_root);

		// Text made only of spaces is refused with an error on the field, so the input is checked
		// after trimming.
		edit.setText("  ");
		activity.findViewById(R.id.order_comment_btn).performClick();
		assertEquals(activity.getString(R.string.OrderCommentActivity_reply_cannot_empty), edit.getError().toString());

		edit.setText("下周安装");
		activity.findViewById(R.id.order_comment_btn).performClick();
		// A sent comment is added to the screen as one child view and also reaches appyf_comments.
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getChildCount() == 1;
			}
		}));
		assertEquals("下周安装", Backend.find("appyf_comments", "code", "A1").get(0).get("content"));
		assertEquals("", edit.getText().toString());

		// Going back returns the updated OrderDetail, including the new comment, as the "od"
		// extra.
		activity.onBackPressed();
		OrderDetail returned = (OrderDetail) shadowOf(activity).getResultIntent().getSerializableExtra("od");
		assertEquals("下周安装", returned.getComments().get(0).getContent());
	}

	@Test
	public void thePackagesAndAttachmentsPassedInAreListed() {
		// Packages and attachments arrive in the intent, so this test needs no backend rows.
		Package pkg = new Package();
		pkg.setPkgnum("P1");
		pkg.setPkgname("柜体");
		OrderPackageActivity packages = Robolectric.buildActivity(OrderPackageActivity.class,
				new Intent().putExtra("packages", (Serializable) Arrays.asList(pkg))).setup().get();
		LinearLayout root = (LinearLayout) packages.findViewById(R.id.order_packages_root);
		assertEquals("柜体", ((TextView) root.getChildAt(0).findViewById(R.id.item_order_package_pkgname)).getText().toString());

		Attachment attachment = new Attachment();
		attachment.setName("图纸.pdf");
		OrderAttachmentActivity attachments = Robolectric.buildActivity(OrderAttachmentActivity.class,
				new Intent().putExtra("attachments", (Serializable) Arrays.asList(attachment)).putExtra("code", "A1"))
				.setup().get();
		ListView list = (ListView) attachments.findViewById(R.id.attachment_list);
		// Each adapter item is the attachment's name, and the empty-state view stays hidden.
		assertEquals("图纸.pdf", list.getAdapter().getItem(0));
		assertEquals(View.GONE, attachments.findViewById(R.id.txt_no_data).getVisibility());
	}
}
