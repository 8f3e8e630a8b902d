/*
 * Feeds push payloads through PushManager's two delivery entry points and checks what each one
 * leaves behind: rows in MessageDB, notifications in the shade, remind counters in AppPreferences
 * and ACTION_REMIND broadcasts. It then drives the message list screen over messages stored
 * directly. Every delivery is followed by Screens.settle() before any assertion, so the work the
 * delivery queues has finished. The receiver registered in setUp collects reminder broadcasts for
 * the current test instance.
 */
package com.renlalio.cloudlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.renlalio.Screens;
import com.renlalio.cloudlib.bean.Message;
import com.renlalio.cloudlibrary.activity.OrderManageActivity;
import com.renlalio.cloudlibrary.activity.PushMessageDetailActivity;
import com.renlalio.cloudlibrary.activity.PushMessageListActivity;
import com.renlalio.cloudlibrary.activity.WebviewActivity;
import com.renlalio.cloudlibrary.dao.MessageDB;
import com.renlalio.cloudlibrary.dao.PushActions;
import com.renlalio.common.AppPreferences;
import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Program A's push messages, delivered the way the push service delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

	private Application app;
	/**
	 * Filled by the receiver registered in setUp. JUnit builds a fresh test instance per test, so
	 * each test starts with an empty list and its size counts only that test's broadcasts.
	 */
	private final List<Intent> reminders = new ArrayList<Intent>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Registered before any delivery, so a reminder sent during deliverMessage is caught. The
		// filter matches PushActions.ACTION_REMIND alone.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reminders.add(intent);
			}
		}, new IntentFilter(PushActions.ACTION_REMIND));
	}

	/**
	 * Builds the JSON that deliverMessage parses: title and description at the top level, type and
	 * pid under custom_content. Values are joined in without escaping, so they must hold no quote
	 * or backslash. For example, message("a", "b", "1", "A1") gives
	 * {"title":"a","description":"b","custom_content":{"type":"1","pid":"A1"}}.
	 */
	private static String message(String title, String description, String type, String pid) {
		return "{\"title\":\"" + title + "\",\"description\":\"" + description
				+ "\",\"custom_content\":{\"type\":\"" + type + "\",\"pid\":\"" + pid + "\"}}";
	}

	private List<Message> stored() {
		// Reads through a new MessageDB on each call, so the assertions see what the delivery
		// wrote. The tests here store at most three messages.
		return new MessageDB(app).queryPage(0, 15);
	}

	@Test
	public void anOrderMessageIsStoredNotifiedAndMarksTheHomepage() {
		PushManager.deliverMessage(app, message("新订单", "订单A1已审核", "1", "A1"), null);
		Screens.settle();

		List<Message> messages = stored();
		assertEquals(1, messages.size());
		assertEquals("新订单", messages.get(0).getTitle());
		assertEquals("1", messages.get(0).getType());
		// The payload's pid comes back as the stored message's extra string.
		assertEquals("A1", messages.get(0).getExtraString());
		assertEquals(1, new MessageDB(app).countUnread(null));

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		// The notification's PendingIntent is unwrapped to the Intent it would fire, so the target
		// screen can be checked without a tap.
		Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(OrderManageActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra("refresh", false));

		// A type "1" message raises remind_ddgl by one and announces itself with a reminder
		// broadcast that carries the same type.
		assertEquals(1, AppPreferences.getInstance().getInt("remind_ddgl", 0));
		assertEquals(1, reminders.size());
		assertEquals("1", reminders.get(0).getStringExtra("type"));
	}

	@Test
	public void withPushSwitchedOffNothingIsStoredButTheReminderStillCounts() {
		// With this preference false the message is kept out of storage. The type "2" remind
		// counter still rises, so counting does not depend on the switch.
		PreferenceManager.getInstance().putBoolean("SETTING_PUSH", false);
		PushManager.deliverMessage(app, message("客户", "新客户", "2", "C1"), null);
		Screens.settle();
		assertEquals(0, stored().size());
		assertEquals(1, AppPreferences.getInstance().getInt("remind_khgl", 0));
	}

	@Test
	public void aNotificationThatArrivesIsStoredAndATappedOneOpensItsPage() {
		// The final false marks a notification that arrived without being tapped. It is stored
		// with its description as content, and no further notification is posted.
		PushManager.deliverNotification(app, "活动", "新活动上线", "{\"type\":\"0\",\"pid\":\"p1\"}", false);
		Screens.settle();
		assertEquals("新活动上线", stored().get(0).getContent());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());

		// Tapped (true) with type "99": the pid becomes the address that WebviewActivity is
		// started with, under the "url" extra.
		PushManager.deliverNotification(app, "网页", "看看", "{\"type\":\"99\",\"pid\":\"http://127.0.0.1:18080/a/app\"}", true);
		Screens.settle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/a/app", opened.getStringExtra("url"));
	}

	@Test
	public void theMessageListShowsOpensAndDeletesMessages() {
		MessageDB db = new MessageDB(app);
		for (String title : new String[] {"一", "二", "三"}) {
			Message m = new Message();
			m.setTitle(title);
			m.setContent(title + "的内容");
			// Times differ only in the day (1, 2 and 3 for 一, 二 and 三), so the list's newest-first
			// order puts 三 at position 0.
			m.setTime("2026-12-0" + (title.equals("一") ? 1 : title.equals("二") ? 2 : 3) + " 10:00:00");
			m.setType("0");
			db.insertMessage(m);
		}
		// Opening the list must reset this counter to 0 and mark all three messages read, as the
		// assertions after setup check.
		AppPreferences.getInstance().putInt("remind_xxtz", 3);
		PushMessageListActivity activity = Robolectric.buildActivity(PushMessageListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.message_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("三", ((Message) list.getAdapter().getItem(0)).getTitle());
		assertEquals(0, AppPreferences.getInstance().getInt("remind_xxtz", -1));
		assertEquals(0, db.countUnread(null));

		// Clicking row 0 starts the detail screen. Its Intent is fed to a freshly built
		// PushMessageDetailActivity to read the content that screen shows.
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		PushMessageDetailActivity detail = Robolectric.buildActivity(PushMessageDetailActivity.class, open).setup().get();
		assertEquals("三的内容", ((TextView) detail.findViewById(R.id.message_content)).getText().toString());

		// A long press on row 0 asks for confirmation. The main looper is idled after the positive
		// button because the list refresh runs posted, so counts are read only after it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, stored().size());

		// tv_right clears every message after confirmation. Afterwards the empty-list view shows
		// and no screen was started; the detail Intent was already taken off the queue.
		activity.findViewById(R.id.tv_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, stored().size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_data).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
