package com.renlalio.cloudappyf;

import static com.renlalio.Screens.next;
import static com.renlalio.Screens.settle;
import static com.renlalio.Screens.show;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlalio.cloudappyf.activity.HomeActivity;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.stub.Backend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts program B the way the phone would: HomeActivity under MainApp, with the backend stand-in.
 * Follows the screens it opens (customers and login, orders from a notice, settings and messages,
 * SMS, web pages), prints each screen's texts and writes target/screens/B*.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgramB {

	public static void main(String[] args) {
		org.junit.runner.Result result = new JUnitCore().run(StartProgramB.class);
		for (org.junit.runner.notification.Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Picks an entry of the list dialog or popup menu shown last. */
	private static void clickItem(int position) {
		android.widget.ListView list = null;
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d instanceof android.app.AlertDialog && d.isShowing())
			list = ((android.app.AlertDialog) d).getListView();
		if (list == null)
			list = (android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(list).performItemClick(position);
		settle();
	}

	@Test
	public void start() throws Exception {
		DemoData.seed();
		try {
			Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			settle();
			show("B01_home", home);

			// the customers need a login: the list asks the server, which answers "log in again"
			home.findViewById(R.id.home_btn_lcb).performClick();
			Activity task = next(home);
			Intent toLogin = shadowOf(task).getNextStartedActivity();
			Activity login = com.renlalio.Screens.start(toLogin);
			show("B02_login", login);
			((EditText) login.findViewById(R.id.login_username)).setText(DemoData.USER);
			((EditText) login.findViewById(R.id.login_password)).setText(DemoData.PASSWORD);
			login.findViewById(R.id.login_btn).performClick();
			settle();
			show("B03_login_done", login);
			shadowOf(task).receiveResult(toLogin, R.string.login, null);
			settle();
			show("B04_customers", task);
			rooms(task);

			// a customer's details, an SMS to the customer, the map, a new temporary customer
			task.findViewById(1001).performClick();
			Activity rooms = next(task);
			rooms.findViewById(R.id.roomlist_customer_detail).performClick();
			show("B04d_customer_detail", next(rooms));
			task.findViewById(1001).findViewById(R.id.item_customer_tel).performClick();
			Activity sms = next(task);
			show("B04f_sms", sms);
			sms.findViewById(R.id.btn_before_ruler).performClick();
			Intent sent = shadowOf(sms).getNextStartedActivity();
			System.out.println("[sms] " + sent.getData() + " " + sent.getStringExtra("sms_body"));
			task.findViewById(1001).findViewById(R.id.item_customer_address).performClick();
			show("B04g_map", next(task));
			task.findViewById(R.id.header_rightButton).performClick();
			clickItem(0);
			show("B04h_add_temp_customer", next(task));

			// home again: the server's notices arrive (an order notice and a message)
			home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			settle();
			show("B05_home_notices", home);
			NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notice = shadowOf(nm).getAllNotifications().get(0);
			Activity orders = com.renlalio.Screens.start(shadowOf(notice.contentIntent).getSavedIntent());
			show("B06_orders", orders);
			android.widget.ExpandableListView list = (android.widget.ExpandableListView) orders.findViewById(R.id.order_group_listview);
			list.expandGroup(0);
			list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
			Activity order = next(orders);
			show("B06a_order_detail", order);
			order.findViewById(R.id.ccomment).performClick();
			Activity comments = next(order);
			((EditText) comments.findViewById(R.id.order_comment_et)).setText("请尽快安排送货");
			comments.findViewById(R.id.order_comment_btn).performClick();
			settle();
			show("B06b_order_comments", comments);
			order.findViewById(R.id.cattachment).performClick();
			show("B06c_order_attachments", next(order));
			order.findViewById(R.id.cpackage).performClick();
			show("B06d_order_packages", next(order));

			home.findViewById(R.id.home_btn_sz).performClick();
			Activity setting = next(home);
			show("B07_settings", setting);
			setting.findViewById(R.id.setting_message).performClick();
			show("B08_messages", next(setting));
			setting.findViewById(R.id.setting_more).performClick();
			show("B09_settings_more", next(setting));

			home.findViewById(R.id.home_btn_qfdx).performClick();
			show("B10_sms_groups", next(home));
			home.findViewById(R.id.home_btn_wdzp).performClick();
			show("B11_my_works", next(home));
			home.findViewById(R.id.home_btn_yjfk).performClick();
			show("B12_feedback", next(home));
		} finally {
			Backend.stop();
		}
	}

	/** A customer's rooms: a new room, a photo from the camera, labelled; the room's tags, the report, the registration. */
	private static void rooms(Activity task) throws Exception {
		View row = withText(task.getWindow().getDecorView(), "钱多多");
		while (!row.hasOnClickListeners())
			row = (View) row.getParent();
		row.performClick();
		Activity rooms = next(task);
		show("B20_rooms", rooms);
		rooms.findViewById(R.id.header_rightButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		Activity photos = next(rooms);
		show("B21_room_photos", photos);

		// the in-app camera keeps each photo it takes in the room's folder and announces it
		photos.findViewById(R.id.photolist_btn_capture).performClick();
		Intent toCamera = shadowOf(photos).getNextStartedActivityForResult().intent;
		File shot = new File(toCamera.getStringExtra("photoPathRoot"), "20240310093000.jpg");
		Bitmap picture = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff9e9d8f);
		FileOutputStream out = new FileOutputStream(shot);
		picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		BusinessUtils.sendBroadcast(photos, new Intent("broadcast_take_pticture").putExtra("photoPath", shot.getPath()));
		settle();
		show("B22_room_photo_taken", photos);

		((ViewGroup) photos.findViewById(R.id.photolist_container)).getChildAt(0)
				.findViewById(R.id.item_room_thumbnail_image).performClick();
		Intent toEditor = shadowOf(photos).getNextStartedActivityForResult().intent;
		Activity editor = com.renlalio.Screens.start(toEditor);
		show("B23_photo_editor_help", editor);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		editor.findViewById(R.id.upload_photo).performClick();
		// a drag along the wall, then its length typed in
		View photo = editor.findViewById(R.id.modify_photo_view);
		long t = android.os.SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 60, 300, 0));
		for (int i = 1; i <= 10; i++)
			photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 60 + 36 * i, 300, 0));
		photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 420, 300, 0));
		settle();
		show("B24_photo_editor_keyboard", editor);
		View keys = editor.getWindow().getDecorView();
		for (String key : new String[] { "3", "6", "0", "0" })
			withText(keys, key).performClick();
		withText(keys, editor.getString(android.R.string.ok)).performClick();
		settle();
		show("B25_photo_editor_labelled", editor);
		android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
		editor.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
		editor.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
		editor.onBackPressed();
		shadowOf(photos).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		settle();
		show("B26_room_photo_labelled", photos);
		photos.findViewById(R.id.photolist_btn_draw).performClick();
		show("B26a_room_drawing", com.renlalio.Screens.start(shadowOf(photos).getNextStartedActivityForResult().intent));

		photos.findViewById(R.id.photolist_btn_roomtag).performClick();
		Activity tags = com.renlalio.Screens.start(shadowOf(photos).getNextStartedActivityForResult().intent);
		((RadioButton) ((RadioGroup) tags.findViewById(R.id.tag_container_r)).getChildAt(0)).setChecked(true);
		((RadioButton) ((RadioGroup) tags.findViewById(R.id.tag_container_s)).getChildAt(0)).setChecked(true);
		show("B27_room_tags", tags);
		tags.findViewById(R.id.header_rightButton).performClick();
		settle();

		rooms.findViewById(R.id.roomlist_measure_report).performClick();
		show("B28_measure_report", next(rooms));
		rooms.findViewById(R.id.roomlist_scale_registration).performClick();
		show("B29_measure_registration", next(rooms));
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
