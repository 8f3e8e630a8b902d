/*
 * Drives program B's order screens under Robolectric, using rows that DemoData puts in place and
 * reading results back through Backend. Each test either opens OrderActivity and walks from the
 * grouped list into a detail, or opens OrderDetailActivity directly through detail() with a code
 * and a status extra. Clicks on buttons and dialog buttons are followed by settle() before the
 * test checks toasts, views or Backend rows. The last test checks the notification that
 * HomeActivity posts and the counter it leaves in YFConfig.
 */
package com.renlalio.cloudappyf;

import static com.renlalio.Screens.next;
import static com.renlalio.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalio.cloudappyf.activity.HomeActivity;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.OrderActivity;
import com.renlalio.cloudlib.activity.OrderAttachment;
import com.renlalio.cloudlib.activity.OrderCommentActivity;
import com.renlalio.cloudlib.activity.OrderDetailActivity;
import com.renlalio.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Program B's orders: groups, details, recheck, comments, attachments, the order notice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class ProgramBOrdersTest {

	@Before
	public void setUp() throws Exception {
		// Global.isTemCLient is a static flag shared by every test in the process, so it is set
		// back to false before each one.
		Global.isTemCLient = false;
		DemoData.seed();
		// These screens are opened as a logged-in user, unlike ProgramBStartTest, whose setUp only
		// seeds.
		DemoData.loggedIn();
	}

	/**
	 * Opens a detail without going through the list, passing the same two extras the list passes;
	 * the status alone decides the header button, as the recheck and reprint tests show.
	 */
	private Activity detail(String code, String status) {
		Intent intent = new Intent(RuntimeContext.get(), OrderDetailActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("status", status);
		return com.renlalio.Screens.start(intent);
	}

	@Test
	public void ordersAreGroupedByStatusAndOpenTheirDetails() {
		Activity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		settle();
		ExpandableListView list = (ExpandableListView) orders.findViewById(R.id.order_group_listview);
		// The seeded orders fall into two groups, and the first is titled 生产中; its first child is
		// A1001, which the code check after the click confirms.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("生产中", list.getExpandableListAdapter().getGroup(0));
		list.expandGroup(0);
		// The child row is built straight from the adapter rather than found on screen, and its
		// click must start the detail for next(orders) to return it.
		list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
		Activity detail = next(orders);
		assertTrue(detail instanceof OrderDetailActivity);
		assertEquals("A1001", detail.getIntent().getStringExtra("code"));
		assertEquals("周强", ((TextView) detail.findViewById(R.id.cname)).getText().toString());
		// The single comment counted here is the seeded one, which the comment test below also
		// counts.
		assertEquals("1条评论", ((TextView) detail.findViewById(R.id.ccomment)).getText().toString());
		assertEquals("1个包裹", ((TextView) detail.findViewById(R.id.cpackage)).getText().toString());
		assertEquals("2024-04-01", ((TextView) detail.findViewById(R.id.cjfdate)).getText().toString());
		detail.findViewById(R.id.ctel).performClick();
		// The phone row starts a dial intent whose data is "tel:" followed by the customer's
		// number.
		assertEquals("tel:13800000003", shadowOf(detail).getNextStartedActivity().getDataString());

		detail.findViewById(R.id.cattachment).performClick();
		Activity attachments = next(detail);
		assertTrue(attachments instanceof OrderAttachment);
		ListView files = (ListView) attachments.findViewById(R.id.attachment_list);
		assertEquals("图纸.pdf", files.getAdapter().getItem(0));
		shadowOf(files).performItemClick(0);
		// Tapping the first file opens a URL built from the order code A1001 and the file id f1.
		assertEquals(Backend.url("/appyf/order/attachment?code=A1001&fid=f1"),
				shadowOf(attachments).getNextStartedActivity().getDataString());
	}

	@Test
	public void aRefusedOrderIsSentForRecheck() {
		Activity detail = detail("A1002", "审核未通过");
		detail.findViewById(R.id.header_rightButton).performClick();
		// This dialog submits on BUTTON_NEGATIVE; the Backend row moves to 待审核 only after
		// settle().
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("已提交重审", ShadowToast.getTextOfLatestToast());
		assertEquals("待审核", Backend.find("appyf_orders", "code", "A1002").get(0).get("status"));
	}

	@Test
	public void aReprintIsConfirmed() {
		// The reprint order is added here, so only this test sees an order with status 待补打.
		DemoData.row("appyf_orders", "user", DemoData.USER, "code", "A1003", "status", "待补打", "customer_name", "周强");
		Activity detail = detail("A1003", "待补打");
		Button confirm = (Button) detail.findViewById(R.id.header_rightButton);
		// The header button is visible and labelled 确认补打 only because the status extra is 待补打.
		assertEquals(View.VISIBLE, confirm.getVisibility());
		assertEquals("确认补打", confirm.getText().toString());
		confirm.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("已确认补打", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCommentIsPostedAndAnEmptyOneRefused() {
		Activity detail = detail("A1001", "生产中");
		detail.findViewById(R.id.ccomment).performClick();
		Activity comments = next(detail);
		assertTrue(comments instanceof OrderCommentActivity);
		EditText box = (EditText) comments.findViewById(R.id.order_comment_et);
		// Text made only of spaces counts as empty: the box shows an error and the comment count
		// stays at 1.
		box.setText("   ");
		comments.findViewById(R.id.order_comment_btn).performClick();
		settle();
		assertEquals("请输入评论内容", box.getError().toString());
		assertEquals(1, Backend.find("appyf_comments", "code", "A1001").size());

		box.setText("请尽快安排送货");
		comments.findViewById(R.id.order_comment_btn).performClick();
		settle();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Index 1 is the new row, following the seeded comment at index 0.
		assertEquals("请尽快安排送货", Backend.find("appyf_comments", "code", "A1001").get(1).get("content"));
	}

	@Test
	public void theOrderNoticeOpensTheOrders() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle();
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notice's PendingIntent is never fired; getSavedIntent reads the Intent wrapped
		// inside it.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(OrderActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("refresh", false));
		// remind_ddgl reads 1 after a single launch of the home screen.
		assertEquals(1, com.renlalio.common.YFConfig.instance().getInt("remind_ddgl", 0));
	}

	/**
	 * Gives detail() a Context by handing back Robolectric's application.
	 */
	static class RuntimeContext {
		static Context get() {
			return org.robolectric.RuntimeEnvironment.getApplication();
		}
	}
}
