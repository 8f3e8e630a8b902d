/*
 * Runs program B from end to end under Robolectric with native graphics, walking the screens a
 * user would reach from HomeActivity and saving each one through show() under a name starting with
 * B. The single test, start, goes in a fixed order: login through the customer list, one
 * customer's rooms (rooms links the Bluetooth meter first), the customer actions, the orders from
 * a notification, settings, the other home buttons, and last the settings actions. Later steps
 * rely on state left by earlier ones, such as the stored login and the linked meter. main runs the
 * class through JUnitCore so it can be started as a program, and Backend.stop() sits in finally so
 * it runs even when a step throws.
 */
package com.renlalio.cloudappyf;

import static com.renlalio.Screens.next;
import static com.renlalio.Screens.settle;
import static com.renlalio.Screens.show;
import static com.renlalio.Screens.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renlalio.cloudappyf.activity.HomeActivity;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.bluetooth.ildm30.ILDM30BluetoothLeService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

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
		// Runs the test class, prints each failure's trace, and exits with 0 on success and 1
		// otherwise, so a script can read the status.
		org.junit.runner.Result result = new JUnitCore().run(StartProgramB.class);
		for (org.junit.runner.notification.Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Picks an entry of the list dialog or popup menu shown last. */
	private static void clickItem(int position) {
		// list stays null when the latest dialog is not an AlertDialog that is showing, and then
		// the latest popup window is used instead.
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
		// Only seeds; the login happens through the screens below.
		DemoData.seed();
		try {
			Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			settle();
			show("B01_home", home);

			// the customers need a login: the list asks the server, which answers "log in again"
			home.findViewById(R.id.home_btn_lcb).performClick();
			Activity task = next(home);
			// The customer list is opened without a login, so it starts the login screen at once.
			Intent toLogin = shadowOf(task).getNextStartedActivity();
			Activity login = com.renlalio.Screens.start(toLogin);
			show("B02_login", login);
			((EditText) login.findViewById(R.id.login_username)).setText(DemoData.USER);
			((EditText) login.findViewById(R.id.login_password)).setText(DemoData.PASSWORD);
			login.findViewById(R.id.login_btn).performClick();
			settle();
			show("B03_login_done", login);
			// The result goes back with the same intent and the R.string.login code, as if the
			// user had just finished logging in.
			shadowOf(task).receiveResult(toLogin, R.string.login, null);
			settle();
			show("B04_customers", task);
			// The rooms come before the other customer steps and use the first home screen, whose
			// Bluetooth button links the meter.
			rooms(home, task);

			// a customer's details, an SMS to the customer, the map, a new temporary customer
			task.findViewById(1001).performClick();
			Activity rooms = next(task);
			rooms.findViewById(R.id.roomlist_customer_detail).performClick();
			show("B04d_customer_detail", next(rooms));
			task.findViewById(1001).findViewById(R.id.item_customer_sms_btn).performClick();
			Activity sms = next(task);
			show("B04f_sms", sms);
			sms.findViewById(R.id.btn_before_ruler).performClick();
			// The SMS is not sent; the recorded intent's data and sms_body are only printed.
			Intent sent = shadowOf(sms).getNextStartedActivity();
			System.out.println("[sms] " + sent.getData() + " " + sent.getStringExtra("sms_body"));
			task.findViewById(1001).findViewById(R.id.item_customer_address).performClick();
			show("B04g_map", next(task));
			// The header button opens a menu; its item 0 opens the form for a temporary customer.
			task.findViewById(R.id.header_rightButton).performClick();
			clickItem(0);
			Activity add = next(task);
			show("B04h_add_temp_customer", add);
			customerActions(task, add);

			// home again: the server's notices arrive (an order notice and a message)
			home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			settle();
			show("B05_home_notices", home);
			NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
			// The first notification is the order notice; its saved intent is started directly,
			// because the PendingIntent is not fired.
			Notification notice = shadowOf(nm).getAllNotifications().get(0);
			Activity orders = com.renlalio.Screens.start(shadowOf(notice.contentIntent).getSavedIntent());
			show("B06_orders", orders);
			android.widget.ExpandableListView list = (android.widget.ExpandableListView) orders.findViewById(R.id.order_group_listview);
			list.expandGroup(0);
			// Group 0, child 0 is the first order; its detail gives the comment, attachment and
			// package screens below.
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
			orderActions(order, orders);

			// The settings and the other home buttons are reached from the second home screen.
			home.findViewById(R.id.home_btn_sz).performClick();
			Activity setting = next(home);
			show("B07_settings", setting);
			setting.findViewById(R.id.setting_message).performClick();
			show("B08_messages", next(setting));
			setting.findViewById(R.id.setting_more).performClick();
			Activity more = next(setting);
			show("B09_settings_more", more);

			home.findViewById(R.id.home_btn_qfdx).performClick();
			show("B10_sms_groups", next(home));
			home.findViewById(R.id.home_btn_wdzp).performClick();
			show("B11_my_works", next(home));
			home.findViewById(R.id.home_btn_yjfk).performClick();
			show("B12_feedback", next(home));
			// The settings actions come last because they end with a log out.
			settingsActions(more);
		} finally {
			Backend.stop();
		}
	}

	/** The order actions: the call button, and a refused order sent for recheck. */
	private static void orderActions(Activity order, Activity orders) {
		order.findViewById(R.id.ctel).performClick();
		// The call is only recorded, and its tel data is printed.
		System.out.println("[call] " + shadowOf(order).getNextStartedActivity().getData());
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) orders.findViewById(R.id.order_group_listview);
		// Group 1, child 0 is a refused order; its header button asks for a recheck, and the
		// dialog submits on BUTTON_NEGATIVE.
		list.expandGroup(1);
		list.getExpandableListAdapter().getChildView(1, 0, true, null, list).performClick();
		Activity refused = next(orders);
		show("B06e_order_refused", refused);
		refused.findViewById(R.id.header_rightButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		show("B06f_order_rechecked", refused);
	}

	/** The settings actions: the update check, the data sync with its progress, log out. */
	private static void settingsActions(Activity more) {
		// the stand-in's latest version is the one running
		DemoData.row("appyf_versions", "name", com.renlalio.cloudlib.utils.Util.getVersionName(more), "url", Backend.url("/appyf/app.apk"));
		more.findViewById(R.id.setting_version_name).performClick();
		settle();
		show("B13_update_check", more);
		more.findViewById(R.id.setting_asyncdata).performClick();
		// The sync click only records a service intent, so AsyncService is created and started
		// here with that intent.
		Intent sync = shadowOf(more).getNextStartedService();
		Robolectric.buildService(com.renlalio.cloudappyf.service.AsyncService.class, sync).create().startCommand(0, 1);
		settle();
		show("B14_data_sync", more);
		more.findViewById(R.id.setting_quit).performClick();
		settle();
		// Log out leaves the login screen as the next activity.
		show("B15_logged_out", next(more));
	}

	/** The customer list actions: a new temporary customer saved and deleted again, the lists refreshed, SMS to a group. */
	private static void customerActions(Activity task, Activity add) {
		((EditText) add.findViewById(R.id.temp_name)).setText("孙丽");
		((EditText) add.findViewById(R.id.temp_mobile)).setText("13900000009");
		((EditText) add.findViewById(R.id.temp_loupan)).setText("滨江苑");
		// Commit sets the form's result, which is passed back to the list by hand with an intent
		// that names the form's class.
		add.findViewById(R.id.temp_btn_commit).performClick();
		shadowOf(task).receiveResult(new Intent(task, add.getClass()), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		settle();
		show("B04i_temp_customer_saved", task);
		// withText finds the text view; the loop climbs its parents to the first one with a click
		// listener, which is the row itself.
		View row = withText(task.getWindow().getDecorView(), "孙丽");
		while (!row.hasOnClickListeners())
			row = (View) row.getParent();
		row.performLongClick();
		show("B04j_delete_temp_customer", task);
		// The long click opens a delete dialog, and its negative button confirms the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		show("B04k_temp_customer_deleted", task);

		((androidx.viewpager.widget.ViewPager) task.findViewById(R.id.pager)).setCurrentItem(1);
		task.findViewById(R.id.header_rightButton).performClick();
		show("B04l_list_menu", task);
		clickItem(0);
		show("B04m_lists_refreshed", task);
		task.findViewById(R.id.header_rightButton).performClick();
		clickItem(1);
		Activity groupSms = next(task);
		show("B04n_group_sms", groupSms);
		groupSms.findViewById(R.id.send_all_sms_titleRight).performClick();
		// The group SMS is not sent; its data is only printed.
		System.out.println("[sms] " + shadowOf(groupSms).getNextStartedActivity().getData());
	}

	/**
	 * A customer's rooms: a new room, a photo from the camera, labelled by hand and by the laser meter that the home
	 * screen linked, uploaded on Wi-Fi and deleted; the drawing with a picked photo and the cloud arrangement; the
	 * room's tags, the report, the registration.
	 */
	private static void rooms(Activity home, Activity task) throws Exception {
		// External storage is reported as mounted before any photo folder is used.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The meter is linked before the rooms open, so the photo editor can receive its reading
		// later.
		BluetoothGatt meter = linkMeter(home);
		View row = withText(task.getWindow().getDecorView(), "钱多多");
		while (!row.hasOnClickListeners())
			row = (View) row.getParent();
		row.performClick();
		Activity rooms = next(task);
		show("B20_rooms", rooms);
		// Item 0 of the header dialog adds a new room and opens its photo screen.
		rooms.findViewById(R.id.header_rightButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		Activity photos = next(rooms);
		show("B21_room_photos", photos);

		// the in-app camera keeps each photo it takes in the room's folder and announces it
		photos.findViewById(R.id.photolist_btn_capture).performClick();
		// The camera activity is never run: the test writes a 1024 by 768 JPEG into the
		// photoPathRoot folder named in the camera intent, then sends broadcast_take_pticture with
		// photoPath, as the camera would.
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
		// The help dialog is closed first so that the touches reach the photo.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		editor.findViewById(R.id.upload_photo).performClick();
		// a drag along the wall, then its length typed in
		View photo = editor.findViewById(R.id.modify_photo_view);
		// A drag from (60, 300) to (420, 300): ten moves 36 px and 10 ms apart, so the last move
		// is at 60 + 36 × 10 = 420, and the up comes at 200 ms.
		long t = android.os.SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 60, 300, 0));
		for (int i = 1; i <= 10; i++)
			photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 60 + 36 * i, 300, 0));
		photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 420, 300, 0));
		settle();
		show("B24_photo_editor_keyboard", editor);
		View keys = editor.getWindow().getDecorView();
		// The length 3600 is typed on the editor's own keys, then confirmed with OK.
		for (String key : new String[] { "3", "6", "0", "0" })
			withText(keys, key).performClick();
		withText(keys, editor.getString(android.R.string.ok)).performClick();
		settle();
		show("B25_photo_editor_labelled", editor);
		// a second line: the meter's reading fills the keyboard
		t = android.os.SystemClock.uptimeMillis();
		// The second line runs from (60, 400) to (360, 400) in 30 px steps: 60 + 30 × 10 = 360.
		photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 60, 400, 0));
		for (int i = 1; i <= 10; i++)
			photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 60 + 30 * i, 400, 0));
		photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 360, 400, 0));
		settle();
		// The frame from BlueToothMeterTest reaches the characteristic in two changes, bytes 0 to
		// 19 and then 20 to 24, so the reading is only complete after the second one.
		byte[] frame = com.renlalio.cloudlib.utils.bluetooth.BlueToothMeterTest.frame(2345);
		BluetoothGattCharacteristic data = meter.getServices().get(0).getCharacteristics().get(0);
		data.setValue(java.util.Arrays.copyOfRange(frame, 0, 20));
		shadowOf(meter).getGattCallback().onCharacteristicChanged(meter, data);
		data.setValue(java.util.Arrays.copyOfRange(frame, 20, 25));
		shadowOf(meter).getGattCallback().onCharacteristicChanged(meter, data);
		settle();
		show("B25a_photo_editor_meter", editor);
		withText(keys, editor.getString(android.R.string.ok)).performClick();
		settle();
		show("B25b_photo_editor_measured", editor);
		// Back is pressed twice through onKeyDown and then once more through onBackPressed; the
		// editor's result is then passed back to the photo screen by hand.
		android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
		editor.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
		editor.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
		editor.onBackPressed();
		shadowOf(photos).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		settle();
		show("B26_room_photo_labelled", photos);
		photos.findViewById(R.id.photolist_btn_draw).performClick();
		Activity drawing = com.renlalio.Screens.start(shadowOf(photos).getNextStartedActivityForResult().intent);
		show("B26a_room_drawing", drawing);
		// a rectangle room, a door on its lower wall; at the arrangement stage a photo pinned to the door, then the
		// furniture from the cloud arrangement
		View plan = drawing.getWindow().getDecorView();
		// The drawing tools are found by their button text: a rectangle room, then the door tool
		// with a tap on the lower wall.
		withText(plan, "矩形").performClick();
		settle();
		show("B26b_drawing_rectangle", drawing);
		withText(plan, "插门").performClick();
		tap(plan, 160, 398);
		show("B26c_drawing_door", drawing);
		withText(plan, "补参数").performClick();
		settle();
		withText(plan, "布置").performClick();
		settle();
		show("B26d_drawing_arrangement", drawing);
		// A tap at the same point selects the door at the arrangement stage; infopt then opens the
		// photo picker, and the last photo in its grid is pinned.
		tap(plan, 160, 398);
		drawing.findViewById(R.id.infopt).performClick();
		Intent toPick = shadowOf(drawing).getNextStartedActivityForResult().intent;
		Activity pick = com.renlalio.Screens.start(toPick);
		show("B26e_drawing_pick_photo", pick);
		ViewGroup picks = (ViewGroup) pick.findViewById(R.id.custome_gridview);
		picks.getChildAt(picks.getChildCount() - 1).findViewById(R.id.item_room_thumbnail_image).performClick();
		shadowOf(drawing).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		settle();
		show("B26f_drawing_photo_pinned", drawing);
		// A tap at (400, 650) comes before button4, which opens the cloud arrangement.
		tap(plan, 400, 650);
		drawing.findViewById(R.id.button4).performClick();
		Intent toMatch = shadowOf(drawing).getNextStartedActivityForResult().intent;
		Activity match = com.renlalio.Screens.start(toMatch);
		show("B26g_cloud_arrangement", match);
		android.webkit.WebView web = (android.webkit.WebView) match.findViewById(R.id.webview_focus);
		// The page loaded in the WebView is fetched, and the text from "wb:xform" up to the first
		// "\">" in the page is handed to shouldOverrideUrlLoading, as if the page had gone to that
		// link.
		String page = com.renlalio.cloudlib.activity.DrawingHelperScreensTest.fetch(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.substring(page.indexOf("wb:xform"), page.indexOf("\">")));
		shadowOf(drawing).receiveResult(toMatch, shadowOf(match).getResultCode(), shadowOf(match).getResultIntent());
		settle();
		show("B26h_drawing_arranged", drawing);

		// on Wi-Fi the upload service that MainApp starts sends the labelled photo to the backend
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) photos.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
		org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// The listener service is created before the broadcast, so it sees the change to Wi-Fi.
		Robolectric.buildService(com.renlalio.cloudappyf.service.NetWorkListenerService.class).create();
		photos.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		System.out.println("uploaded to the backend: " + Backend.table("resources"));
		// the room opened again shows the photo as uploaded; it is deleted on the backend, then here
		photos = com.renlalio.Screens.start(photos.getIntent());
		photos.findViewById(R.id.header_rightButton).performClick();
		((ViewGroup) photos.findViewById(R.id.photolist_container)).getChildAt(0)
				.findViewById(R.id.item_room_thumbnail_image).performClick();
		photos.findViewById(R.id.photolist_btn_del).performClick();
		show("B26i_room_photo_delete", photos);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_btn_ok).performClick();
		settle();
		show("B26j_room_photo_deleted", photos);
		System.out.println("deleted on the backend: " + Backend.table("deleted_resources"));

		// In the tag screen the first checkbox of tag_container_r and the first radio button of
		// tag_container_s are set, and the header button saves them.
		photos.findViewById(R.id.photolist_btn_roomtag).performClick();
		Activity tags = com.renlalio.Screens.start(shadowOf(photos).getNextStartedActivityForResult().intent);
		((CheckBox) ((RadioGroup) tags.findViewById(R.id.tag_container_r)).getChildAt(0)).setChecked(true);
		((RadioButton) ((RadioGroup) tags.findViewById(R.id.tag_container_s)).getChildAt(0)).setChecked(true);
		show("B27_room_tags", tags);
		tags.findViewById(R.id.header_rightButton).performClick();
		settle();

		// The report and the registration are opened from the rooms screen kept since the start of
		// this method.
		rooms.findViewById(R.id.roomlist_measure_report).performClick();
		show("B28_measure_report", next(rooms));
		rooms.findViewById(R.id.roomlist_scale_registration).performClick();
		show("B29_measure_registration", next(rooms));
	}

	/** The phone's Bluetooth on Robolectric's shadows, an iLDM-30 meter in range: the home screen's button links it. */
	private static BluetoothGatt linkMeter(Activity home) {
		// BLE is declared as a feature and the adapter is enabled; binding to
		// ILDM30BluetoothLeService is then mapped to the binder of a real instance of that
		// service.
		Application app = home.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		ILDM30BluetoothLeService service = Robolectric.setupService(ILDM30BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ILDM30BluetoothLeService.class),
				new ComponentName(app, ILDM30BluetoothLeService.class), service.onBind(null));
		// The Bluetooth button starts an LE scan; its callback gets a device named iLDM-30 with
		// RSSI -40 and an empty scan record.
		home.findViewById(R.id.home_btn_blue).performClick();
		BluetoothDevice meter = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(meter).setName("iLDM-30");
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter, -40, new byte[0]);
		settle();
		show("B19_meter_found", home);
		// Choosing item 0 in the device dialog opens the GATT connection that is read back here.
		ListView devices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_device_list);
		shadowOf(devices).performItemClick(0);
		settle();
		BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
		// A primary service holding a notify characteristic with the GETDATA UUID is added before
		// the connection change, so discovery finds it.
		BluetoothGattService gattService = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		gattService.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(ILDM30BluetoothLeService.CLIENT_CHARACTERISTIC_GETDATA),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
		shadowOf(gatt).addDiscoverableService(gattService);
		// Reporting the connection as connected with GATT_SUCCESS completes the link.
		shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		settle();
		show("B19a_meter_linked", home);
		return gatt;
	}

	/**
	 * The event clock for tap(); it only grows, by 1000 ms on each tap.
	 */
	private static long clock = 100000;

	/** A finger's tap on the drawing at a point of the window; a second after the last one, so no two make a double tap. */
	private static void tap(View window, int x, int y) {
		View plan = window.findViewById(R.id.viewpan);
		int[] at = new int[2];
		// Window coordinates are turned into view-local ones by taking away the view's position:
		// for a plan at (0, 100), tap(160, 398) lands at (160, 298).
		plan.getLocationInWindow(at);
		clock += 1000;
		plan.dispatchTouchEvent(android.view.MotionEvent.obtain(clock, clock, android.view.MotionEvent.ACTION_DOWN, x - at[0], y - at[1], 0));
		// The up event comes 50 ms after the down, at the same point, so it reads as a tap and not
		// as a drag.
		plan.dispatchTouchEvent(android.view.MotionEvent.obtain(clock, clock + 50, android.view.MotionEvent.ACTION_UP, x - at[0], y - at[1], 0));
		settle();
	}
}
