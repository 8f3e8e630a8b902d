/*
 * Runs one long session inside a single test. It prepares the Backend with a user, mounts storage,
 * connects Wi-Fi and builds LaunchActivity, then keeps opening whatever screen the last one
 * started and records each screen through show(). start answers the launch's for-result screens
 * (intro, login) and feeds their results back, until the launch starts a screen without a result.
 * If that screen is HomepageActivity, the walk methods run in a fixed order, and each first drains
 * screens left started and resumes the homepage. State shared across the walks is the screen
 * counter that names each PNG, the last toast printed, and the data that earlier walks left in the
 * DAOs and the Backend tables.
 */
package com.renlalio.cloudlibrary;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.renlalio.Screens;
import com.renlalio.cloudlibrary.activity.HomepageActivity;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.activity.IntroduceActrivity;
import com.renlalio.cloudlibrary.activity.LoginActivity;
import com.renlalio.Screens;
import com.renlalio.cloudlibrary.activity.PushMessageListActivity;
import com.renlalio.res.R;
import com.renlalio.stub.Backend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts program A the way the phone does: LaunchActivity under YfApplication on a phone with an SD
 * card and a network, with the backend stand-in running. It follows each screen that the program
 * opens, prints the screen's texts and writes a PNG of it under target/screens/. The user's part is
 * played here: paging through the intro, and on the login page the browser's part (fetching the
 * page, posting the form, following the redirect) through the WebView's own client callbacks.
 *
 * mvn -q test-compile exec:java -Dexec.mainClass=com.renlalio.cloudlibrary.StartProgramA -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartProgramA {

	/** The account that the start logs in with; it is put into the stand-in's users. */
	static final String USER = "demo";
	/**
	 * Put in the Backend users row, and posted together with USER in the login form.
	 */
	static final String PASSWORD = "demo123";

	/**
	 * Counts the screens shown so far. show() raises it before use, so the first PNG is prefixed
	 * 01.
	 */
	private int screen;
	/**
	 * The toast printed last. A toast is printed only when the latest one is a different object,
	 * so a toast still latest on several screens is printed once.
	 */
	private android.widget.Toast lastToast;

	public static void main(String[] args) {
		// Runs this class under JUnit from main, prints each failure's trace, and exits with 0
		// only when every test passed.
		Result result = new JUnitCore().run(StartProgramA.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// Started before any screen exists, so every request the screens make finds it running
		// with the user row below.
		Backend.start();
		Map<String, String> user = new HashMap<String, String>();
		user.put("cid", USER);
		user.put("password", PASSWORD);
		user.put("nm", "演示设计师");
		user.put("brd", "yf");
		user.put("shop", "演示门店");
		Backend.table("users").add(user);
		// Mounted external storage and an active Wi-Fi connection are in place before the first
		// screen is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
		show(launch.get());
		ShadowActivity launchShadow = shadowOf(launch.get());
		while (true) {
			ShadowActivity.IntentForResult forResult = null;
			Intent next = null;
			// Polls for up to 100 rounds of 50 ms (about five seconds), idling the main looper
			// each round so delayed starts from the launch screen fire. It stops once any activity
			// start is recorded.
			for (int i = 0; i < 100 && next == null && forResult == null; i++) {
				Thread.sleep(50);
				idle();
				forResult = launchShadow.getNextStartedActivityForResult();
				next = forResult == null ? null : forResult.intent;
			}
			// A negative request code marks a start made without asking for a result. next keeps
			// its Intent, but forResult is cleared so the branch below treats it as the final
			// hand-off.
			if (forResult != null && forResult.requestCode < 0) {
				forResult = null;
			}
			// Nothing started within the wait: the launch screen is where the run ends, and the
			// latest toast, if any, is printed with it.
			if (next == null) {
				System.out.println("the launch screen stays" + (ShadowToast.getLatestToast() == null ? ""
						: "; toast: " + ShadowToast.getTextOfLatestToast()));
				return;
			}
			Activity opened = open(next);
			// A plain start: if it is the homepage, the whole walk runs there. Either way, start
			// returns here.
			if (forResult == null) {
				if (opened instanceof HomepageActivity) {
					// The walks run in this order and rely on the data each one leaves: customers
					// and rooms, then orders and messages, then drawing and measuring, then pages,
					// map and services.
					showPages(opened);
					walkCustomersAndRooms(opened);
					followOrdersMessagesPagesAndMe(opened);
					walkDrawingAndMeasuring(opened);
					followPagesMapAndServices(opened);
				}
				return;
			}
			// Only the intro and login screens are played. Any other for-result screen is answered
			// with whatever result it holds right after setup.
			if (opened instanceof IntroduceActrivity) {
				pageThroughIntro(opened);
			} else if (opened instanceof LoginActivity) {
				logIn(opened);
			}
			ShadowActivity openedShadow = shadowOf(opened);
			// The opened screen's result code and data go back to the launch screen as the answer
			// to its request; the loop then waits for the launch's next start.
			launchShadow.receiveResult(next, openedShadow.getResultCode(), openedShadow.getResultIntent());
		}
	}

	private Activity open(Intent intent) throws ClassNotFoundException {
		// The activity class is loaded by the name in the Intent's component. The Intent must
		// therefore name an explicit component, or getComponent() is null and this throws.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		show(activity);
		return activity;
	}

	/** The user taps each tab of the homepage. */
	private void showPages(Activity homepage) {
		// Each tab is tapped and recorded, from the measure tab first to the me tab last.
		int[] tabs = {R.id.home_tab_measure, R.id.home_tab_customer, R.id.home_tab_discovery, R.id.home_tab_me};
		for (int tab : tabs) {
			homepage.findViewById(tab).performClick();
			show(homepage);
		}
	}

	/**
	 * The user adds a temporary customer, opens it, texts it, goes to its rooms,
	 * makes a room, takes its photo with the in-app camera, sees it in the editor and on the wall.
	 */
	private void walkCustomersAndRooms(Activity homepage) throws Exception {
		homepage.findViewById(R.id.home_tab_customer).performClick();
		homepage.findViewById(R.id.fl_new_temp_customer).performClick();
		// started() skips permission requests, so add is the form that the tap opened.
		Intent add = started(homepage);
		Activity form = open(add);
		((TextView) form.findViewById(R.id.temp_name)).setText("刘先生");
		((TextView) form.findViewById(R.id.temp_mobile)).setText("13800001111");
		((TextView) form.findViewById(R.id.temp_loupan)).setText("滨江花园");
		form.findViewById(R.id.temp_btn_commit).performClick();
		// The form's result is delivered to the homepage as it would be when the form closes, so
		// the new temporary customer is listed.
		shadowOf(homepage).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		show(homepage);
		ListView customers = homepage.findViewById(R.id.listview_contacts);
		// Row 0 is the customer just added. info is kept as a controller so it can be paused and
		// resumed when the walk comes back to it.
		customers.performItemClick(customers.getAdapter().getView(0, null, customers), 0, 0);
		ActivityController<? extends Activity> info = openController(started(homepage));
		info.get().findViewById(R.id.rl_phonenumber).performClick();
		// Item 1 of the phone dialog starts a screen, which is opened and recorded once. Pausing
		// and resuming then brings info back to the front.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		open(started(info.get()));
		info.pause().resume();

		info.get().findViewById(R.id.btn_goto_measure).performClick();
		ActivityController<? extends Activity> rooms = openController(started(info.get()));
		// CAMERA is granted before the room is created, because creating a room goes straight on
		// to the in-app camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		rooms.get().findViewById(R.id.fl_create_new_room).performClick();
		idle();
		// The create dialog is idled in and accepted with its positive button. The looper is idled
		// again so the camera start is recorded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent camera = started(rooms.get());
		final Activity capture = open(camera);
		SurfaceView preview = capture.findViewById(R.id.surfaceView);
		// Surface callbacks are called by hand so the capture screen starts its preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		((SensorEventListener) capture).onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0.866f, 0.5f, 0f}).build());
		capture.findViewById(R.id.btn_capture).performClick();
		// The first temporary customer from CustomerDao is the one made above. Its photos are
		// looked up with the temp flag true.
		final String cid = CustomerDao.getTempCustomers().get(0).getCid();
		// The capture finishes in the background, so the run polls until that customer's PhotoDao
		// has a photo.
		CustomerFixture.settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return new PhotoDao(cid, true).hasPhotos();
			}
		});
		show(capture);
		capture.findViewById(R.id.imgv_thumb).performClick();
		// The thumbnail tap finishes the capture screen. Its result goes to the rooms screen,
		// which then starts the editor.
		shadowOf(rooms.get()).receiveResult(camera, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		Activity editor = open(started(rooms.get()));
		// tv_left leaves the editor, and rooms is resumed so its list reloads before row 0 is
		// opened as the wall.
		editor.findViewById(R.id.tv_left).performClick();
		rooms.pause().resume();
		show(rooms.get());
		ListView roomList = rooms.get().findViewById(R.id.listview_room);
		roomList.performItemClick(roomList.getAdapter().getView(0, null, roomList), 0, 0);
		Activity wall = open(started(rooms.get()));
		walkPhotosRoomsAndFormalCustomers(homepage, info, rooms, wall);
	}

	/**
	 * Continued: on the room's photo wall the user records a sound, imports a
	 * picture from the album and deletes a photo; renames the room, adds a room and deletes it;
	 * pulls the customer page to fetch the formal customer the backend holds and searches; merges
	 * the temporary customer into it; uploads its photos and backs it up; opens its page (call,
	 * details) and restores it in the data center's recovery.
	 */
	private void walkPhotosRoomsAndFormalCustomers(Activity homepage, ActivityController<? extends Activity> info,
			ActivityController<? extends Activity> rooms, final Activity wall) throws Exception {
		final GridView photos = wall.findViewById(R.id.gridview_photolist);
		// The wall's tile count before this walk: the import must add one tile, and the delete
		// must bring the count back to it.
		final int tiles = photos.getAdapter().getCount();
		// The album needs a real picture in DCIM/Camera for its folder list to show a row.
		RoomsAndPhotosTest.jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/p1.jpg"));
		wall.findViewById(R.id.imgbtn_remark).performClick();
		Intent albums = started(wall);
		ActivityController<? extends Activity> albumList = openController(albums);
		ListView folders = albumList.get().findViewById(R.id.listview_album);
		folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
		Activity pick = open(started(albumList.get()));
		final GridView pictures = pick.findViewById(R.id.gridview);
		// The picker loads its grid after opening, so the run waits for exactly one picture before
		// checking it.
		CustomerFixture.settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return pictures.getAdapter().getCount() == 1;
			}
		});
		((android.widget.CheckBox) pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.checkbox)).setChecked(true);
		pick.findViewById(R.id.tv_album_finish).performClick();
		// The album list sets its result when it resumes after the picker, so it is paused and
		// resumed before its result code is passed to the wall.
		albumList.pause().resume();
		shadowOf(wall).receiveResult(albums, shadowOf(albumList.get()).getResultCode(), null);
		CustomerFixture.settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return photos.getAdapter().getCount() == tiles + 1;
			}
		});
		show(wall);
		// tv_right, then tile 1 (the first photo after the camera tile), then imgv_del and the
		// dialog's ok button remove one photo.
		wall.findViewById(R.id.tv_right).performClick();
		photos.getAdapter().getView(1, null, photos).findViewById(R.id.imgv_photo).performClick();
		wall.findViewById(R.id.imgv_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_btn_ok).performClick();
		CustomerFixture.settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return photos.getAdapter().getCount() == tiles;
			}
		});
		show(wall);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		wall.findViewById(R.id.imgbtn_record).performClick();
		// The record dialog is accepted with its positive button once RECORD_AUDIO has been
		// granted just above.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		show(wall);

		final ListView roomList = rooms.get().findViewById(R.id.listview_room);
		// rooms is resumed first, so its list holds current rooms before the long press on row 0.
		rooms.pause().resume();
		roomList.getOnItemLongClickListener().onItemLongClick(roomList, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		android.app.AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) rename.findViewById(R.id.dialog_room_name)).setText("大主卧");
		// As in the rooms test, the rename dialog is confirmed with its negative button.
		rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		rooms.get().findViewById(R.id.fl_create_new_room).performClick();
		idle();
		android.app.AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) create.findViewById(R.id.dialog_room_name)).setText("阳台");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Creating a room starts the camera. started() takes that Intent off the queue without
		// opening it, and only its class name is printed.
		System.out.println("  (the camera that the new room opens is closed: " + started(rooms.get()).getComponent().getShortClassName() + ")");
		show(rooms.get());
		// Row 1 is the room just added. Item 0 deletes it, and the run waits until the list is
		// back to one room.
		roomList.getOnItemLongClickListener().onItemLongClick(roomList, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		CustomerFixture.settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return roomList.getAdapter().getCount() == 1;
			}
		});
		show(rooms.get());

		// the backend holds a formal customer of this user; the customer page is pulled to fetch it
		Map<String, String> wang = new HashMap<String, String>();
		String[] fields = {"user", USER, "cid", "C8001", "cname", "王先生", "csex", "先生", "ctel", "13900002222",
				"caddr", "长江路8号", "loupan", "长江花园", "cstatus", "待量房", "ctime", "2026-12-10 10:00:00", "lc_area", "120"};
		// The array holds key and value pairs, so its length must be even. i steps by two, reading
		// fields[i] as the key and fields[i + 1] as its value.
		for (int i = 0; i < fields.length; i += 2) {
			wang.put(fields[i], fields[i + 1]);
		}
		Backend.table("customers").add(wang);
		View pull = homepage.findViewById(R.id.refresh_view);
		// The drag runs down the refresh view from 10 px below its top to 10 px above its bottom;
		// the run then waits for one formal customer to be stored.
		com.renlalio.cloudlib.ModifyPhotoActivityTest.drag(pull, 100, 10, 100, pull.getHeight() - 10);
		CustomerFixture.settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return CustomerDao.getFormalCustomers().size() == 1;
			}
		});
		((com.renlalio.cloudlibrary.customview.ECSegmentedControl) homepage.findViewById(R.id.contacts_header)).getChildAt(1).performClick();
		show(homepage);
		((TextView) homepage.findViewById(R.id.edit_search)).setText("先生");
		show(homepage);
		// After the search text is set and the screen recorded, imgv_delete clears the search
		// again.
		homepage.findViewById(R.id.imgv_delete).performClick();

		info.pause().resume();
		// The merge starts from the temporary customer's info screen, kept since the first walk.
		info.get().findViewById(R.id.btn_merge_customer).performClick();
		idle();
		show(info.get());
		ListView formal = info.get().findViewById(R.id.listview_contacts);
		formal.performItemClick(formal.getAdapter().getView(0, null, formal), 0, 0);
		// Picking the formal customer asks for confirmation, given here by the negative button.
		// The merged screen then starts the customer's rooms, which the run polls for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		final Activity merged = info.get();
		// A one-element array lets the anonymous Condition hand the started Intent back out.
		final Intent[] next = new Intent[1];
		CustomerFixture.settle(new CustomerFixture.Condition() {
			public boolean holds() {
				next[0] = started(merged);
				return next[0] != null;
			}
		});
		ActivityController<? extends Activity> wangRooms = openController(next[0]);
		// Drains services started before this step, so the next getNextStartedService call returns
		// the one that the upload button starts.
		while (shadowOf(wangRooms.get()).getNextStartedService() != null) {
			// the services started before this step
		}
		wangRooms.get().findViewById(R.id.imgbtn_upload).performClick();
		// The upload service is built from that Intent and started by hand. The run then polls
		// until the Backend holds a resource row for C8001.
		Robolectric.buildService(com.renlalio.cloudlibrary.service.NetWorkListenerService.class,
				shadowOf(wangRooms.get()).getNextStartedService()).create().startCommand(0, 1);
		CustomerFixture.settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return !Backend.find("resources", "cid", "C8001").isEmpty();
			}
		});
		System.out.println("  the backend holds the photo " + Backend.find("resources", "cid", "C8001").get(0).get("file"));
		wangRooms.pause().resume();
		show(wangRooms.get());
		GridView menu = wangRooms.get().findViewById(R.id.gridview_operate_menu);
		// The backup item is found by its function_name text, so its position in the menu does not
		// matter. Its confirming dialog is accepted next.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if ("数据备份".equals(((Map) menu.getItemAtPosition(i)).get("function_name"))) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			}
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CustomerFixture.settle(new CustomerFixture.Condition() {
			public boolean holds() {
				// Polls until the stored customer C8001 is marked as backed up.
				return CustomerDao.getCustomer("C8001", false).isBackup();
			}
		});
		show(wangRooms.get());

		// The formal customer's info screen is opened directly from an explicit Intent with its
		// id, not through the list.
		ActivityController<? extends Activity> wangInfo = openController(new Intent(homepage,
				com.renlalio.cloudlibrary.activity.CustomerInfoActivity.class).putExtra("customerId", "C8001"));
		wangInfo.get().findViewById(R.id.rl_phonenumber).performClick();
		// Item 0 of the phone dialog starts a call Intent, which is printed rather than opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		System.out.println("  call: " + started(wangInfo.get()));
		wangInfo.pause().resume();
		wangInfo.get().findViewById(R.id.rl_edit_customer).performClick();
		final Activity details = Robolectric.buildActivity(com.renlalio.cloudlibrary.activity.CustomerDetailActivity.class,
				started(wangInfo.get())).setup().get();
		// Details load in the background, so the run waits until the name field's value view has
		// text before recording the screen.
		CustomerFixture.settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return ((TextView) details.findViewById(R.id.cd_name).findViewById(R.id.cvalue)).length() > 0;
			}
		});
		show(details);

		// The homepage is given an onResume through the instrumentation, as returning to it would,
		// before its me tab is tapped.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(homepage);
		homepage.findViewById(R.id.home_tab_me).performClick();
		homepage.findViewById(R.id.rl_data_center).performClick();
		Activity dataCenter = open(started(homepage));
		dataCenter.findViewById(R.id.rl_data_recovery).performClick();
		Activity recovery = open(started(dataCenter));
		((com.renlalio.cloudlibrary.customview.ECSegmentedControl) recovery.findViewById(R.id.contacts_header)).getChildAt(1).performClick();
		ListView backedUp = recovery.findViewById(R.id.listview_contacts);
		// Row 0 of the second segment is the backed-up customer. The row's current child is passed
		// as the convertView.
		backedUp.performItemClick(backedUp.getAdapter().getView(0, backedUp.getChildAt(0), backedUp), 0, 0);
		show(recovery);
		recovery.findViewById(R.id.tv_right).performClick();
		final android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The restore shows a new dialog when it ends. Polling for a latest dialog other than
		// confirm waits for it, and its title and message are then printed.
		CustomerFixture.settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return ShadowAlertDialog.getLatestAlertDialog() != confirm;
			}
		});
		show(recovery);
		ShadowAlertDialog done = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		System.out.println("  " + done.getTitle() + ": " + done.getMessage());
		// the user clears the upload's notice
		((android.app.NotificationManager) homepage.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/** The screen that the activity opened last (the permission requests of the pages aside). */
	private static Intent started(Activity from) {
		// getNextStartedActivity removes each Intent it returns. The loop therefore skips
		// permission request Intents and yields the next real screen, or null when none is left.
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		return intent;
	}

	private ActivityController<? extends Activity> openController(Intent intent) throws ClassNotFoundException {
		// Same as open, but the controller is returned so the caller can pause and resume the
		// screen later.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(intent.getComponent()
				.getClassName()).asSubclass(Activity.class), intent).setup();
		show(controller.get());
		return controller;
	}

	private void pageThroughIntro(Activity intro) {
		androidx.viewpager.widget.ViewPager pager = intro.findViewById(R.id.intro_pager);
		// Starts at page 1, because page 0 is what the intro shows on opening. Each later page is
		// set without animation and recorded.
		for (int i = 1; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			idle();
			show(intro);
		}
		// intro_start ends the intro. Idling lets its finish and result happen before start reads
		// them.
		intro.findViewById(R.id.intro_start).performClick();
		idle();
	}

	/** The browser's part: the page loads, the form is posted, and the redirect is followed. */
	private void logIn(Activity login) throws IOException {
		WebView webView = login.findViewById(R.id.webview);
		// The URL the login screen last loaded into its WebView. The page is fetched over HTTP,
		// since the WebView renders nothing here.
		String url = shadowOf(webView).getLastLoadedUrl();
		String page = fetch(url, null);
		System.out.println("  page " + url + ": " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		// onPageFinished is called on the screen's own client, as a browser does once the page has
		// loaded.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		// Posting the form returns the redirect's Location instead of following it. The values are
		// ASCII and are sent without further encoding.
		String location = fetch(url, "username=" + USER + "&password=" + PASSWORD);
		System.out.println("  form posted as " + USER + ", redirected to " + location);
		// The client sees the redirect first. Only if it does not take the redirect over is the
		// address loaded into the WebView.
		if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location)) {
			webView.loadUrl(location);
		}
		idle();
	}

	/** GET the page, or POST the form and give the redirect's address. */
	private static String fetch(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a POST's 3xx response keeps its Location header for the
		// caller.
		connection.setInstanceFollowRedirects(false);
		if (form != null) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
			// Reading the response code sends the request and waits for the reply before the
			// header is read.
			connection.getResponseCode();
			return connection.getHeaderField("Location");
		}
		InputStream in = connection.getInputStream();
		// A GET returns the whole body decoded as UTF-8.
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return text;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the screen's texts and writes its PNG. */
	private void show(Activity activity) {
		// Running the main looper 500 ms ahead lets delayed posts run before the screen is read
		// and drawn.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		View root = activity.getWindow().getDecorView();
		screen++;
		// The name joins the two-digit counter and the activity's simple name; the seventh screen,
		// if on the homepage, is 07-HomepageActivity.
		String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
		System.out.println("screen " + name + ":");
		printTexts(root);
		// Toasts are compared by identity, so a toast already printed on an earlier screen is
		// skipped.
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
			lastToast = ShadowToast.getLatestToast();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		Screens.png(name, root);
	}

	/** The texts on the screen (a pager's pages beside the shown one are left out). */
	private static void printTexts(View view) {
		// A hidden view, or one with no visible part, ends the walk for its whole subtree. This is
		// how the pages of a pager beside the shown one are left out.
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Only non-empty texts are printed, one per line, indented by two spaces.
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
	/**
	 * Orders, push messages, the discovery page's content and the "me" page: an
	 * order message is pushed and its notification tapped, the order list opens a returned order, a
	 * comment is added, its attachments and packages are listed, its phone is dialled and it is
	 * resubmitted; a note is pushed and read in the message
	 * list; the magazine is installed and read, a communication kit seed is downloaded and browsed;
	 * the "me" rows open their screens and the version row offers a newer version, which is
	 * downloaded.
	 */
	private void followOrdersMessagesPagesAndMe(final Activity homepage) throws Exception {
		// Drains screens the homepage started earlier, so later getNextStartedActivity calls see
		// only the starts made in this walk.
		while (shadowOf(homepage).getNextStartedActivity() != null) {
			// the screens that were started before are open already
		}
		// Resumed through the instrumentation before the walk, as coming back to the homepage
		// would.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(homepage);
		// The order, its package and its attachment share one code, so the order's detail finds
		// both. The version row gets a download URL on the Backend.
		Map<String, String> order = new HashMap<String, String>();
		order.put("user", USER);
		order.put("code", "DD2026001");
		order.put("status", "审核退回");
		order.put("customer_name", "王先生");
		order.put("customer_tel", "13800000000");
		order.put("product_info", "主卧衣柜");
		order.put("mat_color", "白橡");
		order.put("create_time", "2026-12-01");
		order.put("jf_date", "2027-01-15");
		Backend.table("appyf_orders").add(order);
		Map<String, String> pkg = new HashMap<String, String>();
		pkg.put("code", "DD2026001");
		pkg.put("pkgnum", "1");
		pkg.put("pkgname", "柜体");
		Backend.table("appyf_packages").add(pkg);
		Map<String, String> attachment = new HashMap<String, String>();
		attachment.put("code", "DD2026001");
		attachment.put("name", "主卧衣柜设计图.pdf");
		attachment.put("fid", "F1");
		Backend.table("appyf_attachments").add(attachment);
		Map<String, String> version = new HashMap<String, String>();
		version.put("name", "2.0");
		version.put("url", Backend.url("/a/app/package.apk"));
		version.put("desc", "新版本");
		version.put("class", "0");
		Backend.table("appyf_versions").add(version);
		Context app = RuntimeEnvironment.getApplication();

		// The type "1" message names the order's code as its pid. The type "0" message carries an
		// empty pid.
		PushManager.deliverMessage(app, "{\"title\":\"订单通知\",\"description\":\"订单DD2026001审核退回，请修改后重审\","
				+ "\"custom_content\":{\"type\":\"1\",\"pid\":\"DD2026001\"}}", null);
		PushManager.deliverMessage(app, "{\"title\":\"系统消息\",\"description\":\"新版量房手册已上线\","
				+ "\"custom_content\":{\"type\":\"0\",\"pid\":\"\"}}", null);
		// Screens.settle lets both deliveries finish before the notifications are listed.
		Screens.settle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getString(Notification.EXTRA_TEXT));
		}
		// Notification 0 is taken as the order message's. Its PendingIntent is unwrapped and the
		// order screen is opened from it.
		final Activity orders = open(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
		final ExpandableListView groups = orders.findViewById(R.id.order_group_listview);
		// The order list gets its adapter after its data loads, so the run waits for it before
		// expanding group 0.
		Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return groups.getExpandableListAdapter() != null;
			}
		});
		groups.expandGroup(0);
		show(orders);
		// The first child of group 0 is the order. Its row view is built and clicked, which starts
		// the detail screen.
		groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups).performClick();
		final Activity detail = open(shadowOf(orders).getNextStartedActivity());
		Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.cname)).getText().length() > 0;
			}
		});
		show(detail);
		// tapAndOpen returns the comments screen, kept so a comment can be typed and sent and its
		// rows awaited.
		final Activity comments = tapAndOpen(detail, R.id.ccomment);
		((TextView) comments.findViewById(R.id.order_comment_et)).setText("请尽快安排生产");
		comments.findViewById(R.id.order_comment_btn).performClick();
		Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) comments.findViewById(R.id.order_comments_root)).getChildCount() > 0;
			}
		});
		show(comments);
		tapAndOpen(detail, R.id.cattachment);
		tapAndOpen(detail, R.id.cpackage);
		detail.findViewById(R.id.ctel).performClick();
		System.out.println("  dial: " + started(detail));
		// detail is resumed after the dial Intent, which was only printed, and before the
		// resubmit.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
		detail.findViewById(R.id.tv_right).performClick();
		// The resubmit dialog is confirmed with its negative button. The run waits for the
		// submit-success toast, then prints the order status that the Backend holds.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return detail.getString(R.string.OrderDetailActivity_submit_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		show(detail);
		System.out.println("  the order's status at the backend: " + Backend.table("appyf_orders").get(0).get("status"));

		Activity messages = open(new Intent(app, PushMessageListActivity.class));
		((ListView) messages.findViewById(R.id.message_list)).performItemClick(null, 0, 0);
		// Opens the detail that a view-less click on row 0 of the message list started.
		open(shadowOf(messages).getNextStartedActivity());

		homepage.findViewById(R.id.home_tab_discovery).performClick();
		final TextView install = homepage.findViewById(R.id.tv_install);
		install.performClick();
		// The install counts as done once tv_install is visible and its text is empty.
		Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return install.getVisibility() == View.VISIBLE && install.getText().length() == 0;
			}
		});
		show(homepage);
		tapAndOpen(homepage, R.id.rl_lc_magazine);
		Activity kit = tapAndOpen(homepage, R.id.rl_gtb);
		GridView seeds = kit.findViewById(R.id.cloud_plan_gridview);
		final View seed = seeds.getAdapter().getView(0, null, seeds);
		seed.findViewById(R.id.imagbtn_download).performClick();
		// The seed's download button is hidden when its download ends. The seed is then tapped to
		// open its items.
		Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return seed.findViewById(R.id.imagbtn_download).getVisibility() == View.GONE;
			}
		});
		show(kit);
		seed.performClick();
		Activity items = open(shadowOf(kit).getNextStartedActivity());
		GridView itemGrid = items.findViewById(R.id.cloud_plan_gridview);
		itemGrid.getAdapter().getView(0, null, itemGrid).findViewById(R.id.goutongbao_grid_item_photo).performClick();
		open(shadowOf(items).getNextStartedActivity());
		tapAndOpen(homepage, R.id.rl_my_works);

		homepage.findViewById(R.id.home_tab_me).performClick();
		show(homepage);
		// Each row is tapped and its screen opened and printed. tapAndOpen resumes the homepage
		// after every tap.
		for (int row : new int[] {R.id.rl_personal_info, R.id.rl_order_manage, R.id.rl_data_center,
				R.id.rl_user_feedback, R.id.rl_usage_help, R.id.rl_share_to_friend, R.id.rl_soft_setting}) {
			tapAndOpen(homepage, row);
		}
		homepage.findViewById(R.id.home_tab_me).performClick();
		Screens.settle();
		homepage.findViewById(R.id.rl_version).performClick();
		final Intent[] update = new Intent[1];
		// Polls until the version check starts the update screen, keeping the Intent in a
		// one-element array.
		Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				update[0] = shadowOf(homepage).getNextStartedActivity();
				return update[0] != null;
			}
		});
		final Activity autoupdate = open(update[0]);
		autoupdate.findViewById(R.id.update_ok).performClick();
		// Waits until labelDesc can no longer be found in the update screen, which this walk takes
		// as the end of the download.
		Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return autoupdate.findViewById(R.id.labelDesc) == null;
			}
		});
		show(autoupdate);
		// the package manager reads the downloaded archive, signed as the program is
		android.content.pm.Signature[] own = {new android.content.pm.Signature("0102")};
		// The installed package and the downloaded archive are given the same signature array, so
		// a comparison between their signatures matches.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = own;
		android.content.pm.PackageInfo archive = new android.content.pm.PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = own;
		java.util.List<Map<String, String>> logs = Backend.table("a_update_logs");
		// The archive path is read from the last a_update_logs row (the newest download) and
		// registered with the package manager.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(logs.get(logs.size() - 1).get("path"), archive);
		((ViewGroup) autoupdate.findViewById(R.id.labelTitle).getParent()).getChildAt(1).performClick();
		// Prints what the tap on the second child beside labelTitle started.
		System.out.println("  installer: " + started(autoupdate));
	}

	/** Taps the view and opens the screen that the tap starts (the activity may start another then). */
	private Activity tapAndOpen(Activity from, int viewId) throws Exception {
		// The tap must start an activity; otherwise next is null and open fails on its component.
		from.findViewById(viewId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// The caller gets an onResume right after the tap, as it would when the screen it started
		// closes.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(from);
		Activity opened = open(next);
		printPage(opened);
		return opened;
	}

	/** A web page's address and the text that the stand-in serves there (pages are not rendered here). */
	private static void printPage(Activity activity) throws IOException {
		View view = activity.findViewById(R.id.webview);
		String url = view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
		if (url != null) {
			StringBuilder encoded = new StringBuilder(); // the browser encodes what the app leaves plain
			// Builds the address a browser would request: bytes 0x21 to 0x7E stay as they are, and
			// every other byte becomes %XX. Java bytes are signed, so a UTF-8 byte such as 0xE5
			// reads as -27, fails the test, and is written through b & 0xff as %E5. A space
			// becomes %20.
			for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
				encoded.append(b > ' ' && b < 0x7f ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
			}
			String page = url.startsWith("file://") ? new String(java.nio.file.Files.readAllBytes(new java.io.File(
					url.substring("file://".length())).toPath()), StandardCharsets.UTF_8) : fetch(encoded.toString(), null);
			System.out.println("  page " + url + ": " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		}
	}

	/**
	 * Continued: the discovery page's house type reference (at the location fix)
	 * and teaching videos, the design island; a head image taken with the camera and sent; the app
	 * shared; the data center fetches the customers' data from the cloud and clears the empty
	 * temporary customers; a customer's address on the map with a walking and a driving route; the
	 * network goes away and comes back, and the upload service sends the waiting crash log.
	 */
	private void followPagesMapAndServices(final Activity homepage) throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// A location fix is set before the discovery page's rows are opened.
		LocationClient.setFix(new BDLocation(31.23, 121.47, 10f, "上海"));
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(homepage);
		homepage.findViewById(R.id.home_tab_discovery).performClick();
		tapAndOpen(homepage, R.id.rl_hxck);
		tapAndOpen(homepage, R.id.rl_teaching_video);
		homepage.findViewById(R.id.home_tab_me).performClick();
		tapAndOpen(homepage, R.id.rl_my_sjd);

		final Activity me = tapAndOpen(homepage, R.id.rl_personal_info);
		shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA);
		me.findViewById(R.id.imgv_user_photo).performClick();
		// The photo choice sits in a popup window, reached through the application's latest popup.
		shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_take_photo).performClick();
		Intent camera = started(me);
		System.out.println("  camera: " + camera.getAction());
		// The camera returns RESULT_OK with no data, and the screen then starts a crop Intent.
		shadowOf(me).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = started(me);
		// the camera and the crop app write the head file
		android.graphics.Bitmap head = android.graphics.Bitmap.createBitmap(150, 150, android.graphics.Bitmap.Config.ARGB_8888);
		head.eraseColor(0xFF3F7FBF);
		// A 150 by 150 PNG is written at StoragePaths.getHeadPath() before the crop result
		// arrives; the run then waits for a_heads to hold a row for USER.
		java.io.FileOutputStream headOut = new java.io.FileOutputStream(com.renlalio.cloudlibrary.dao.StoragePaths.getHeadPath());
		head.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, headOut);
		headOut.close();
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, null);
		Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return !Backend.find("a_heads", "user", USER).isEmpty();
			}
		});
		show(me);
		System.out.println("  the backend holds the head image: " + Backend.find("a_heads", "user", USER).size());
		Activity share = tapAndOpen(homepage, R.id.rl_share_to_friend);
		share.findViewById(R.id.share_button).performClick();
		Intent chooser = started(share);
		// The chooser wraps the share Intent in EXTRA_INTENT, and that Intent's EXTRA_TEXT is what
		// gets shared.
		System.out.println("  shared: " + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// the system binds the data center's sync service
		com.renlalio.cloudlibrary.service.SyncDataService sync = Robolectric.setupService(
				com.renlalio.cloudlibrary.service.SyncDataService.class);
		// bindService to SyncDataService is answered with the binder of a service built here.
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
				com.renlalio.cloudlibrary.service.SyncDataService.class), sync.onBind(new Intent()));
		final Activity dataCenter = tapAndOpen(homepage, R.id.rl_data_center);
		// The latest toast before the tap is kept. A different latest toast means the migration
		// has reported.
		final android.widget.Toast before = ShadowToast.getLatestToast();
		dataCenter.findViewById(R.id.rl_data_migrate).performClick();
		Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != before;
			}
		});
		show(dataCenter);
		dataCenter.findViewById(R.id.rl_clear_empty_customer).performClick();
		// The clear dialog is accepted, and settle lets the clearing finish before the data center
		// is recorded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		show(dataCenter);

		// a customer that the backend holds with its coordinates; the customer page fetches it
		Map<String, String> zhao = new HashMap<String, String>();
		// Key and value pairs as for the formal customer above; this row also carries a gps value.
		String[] fields = {"user", USER, "cid", "C9002", "cname", "赵女士", "csex", "女士", "ctel", "13900003333",
				"caddr", "世纪大道100号", "loupan", "世纪花园", "gps", "121.59,31.20", "cstatus", "待量房"};
		for (int i = 0; i < fields.length; i += 2) {
			zhao.put(fields[i], fields[i + 1]);
		}
		Backend.table("customers").add(zhao);
		homepage.findViewById(R.id.home_tab_customer).performClick();
		((HomepageActivity) homepage).refreshCustomers();
		// refreshCustomers fetches from the Backend, and the run polls until C9002 is stored.
		Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return CustomerDao.getCustomer("C9002", false) != null;
			}
		});
		((com.renlalio.cloudlibrary.customview.ECSegmentedControl) homepage.findViewById(R.id.contacts_header)).getChildAt(1).performClick();
		idle();
		ListView customers = homepage.findViewById(R.id.listview_contacts);
		// The row is found by cid, so its position in the formal list does not matter.
		for (int i = 0; i < customers.getCount(); i++) {
			if ("C9002".equals(((com.renlalio.cloudlibrary.entity.Customer) customers.getItemAtPosition(i)).getCid())) {
				customers.performItemClick(customers.getAdapter().getView(i, null, customers), i, i);
			}
		}
		Activity info = open(started(homepage));
		// Location permissions and an enabled GPS provider are set before the address row opens
		// the map.
		shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		info.findViewById(R.id.rl_address).performClick();
		Activity map = open(started(info));
		Screens.settle();
		show(map);
		// Each route mode is checked through the radio group, allowed to settle and recorded.
		// Child 0 of the mode list is tapped after.
		for (int mode : new int[] {R.id.map_rb_walk, R.id.map_rb_car}) {
			((android.widget.RadioGroup) map.findViewById(R.id.map_rg_route)).check(mode);
			Screens.settle();
			show(map);
		}
		((ViewGroup) map.findViewById(R.id.map_mode_list)).getChildAt(0).performClick();
		Screens.settle();
		show(map);

		// a customer whose photos wait is uploaded from its page (unless an earlier walk did it), and the
		// upload service that the upload started hears the network go and come back
		for (com.renlalio.cloudlibrary.entity.Customer waiting : CustomerDao.queryAll()) {
			int[] counts = new PhotoDao(waiting.getCid(), waiting.isTemp()).getUploadCounts();
			// Only the first customer whose first upload count exceeds the second is uploaded,
			// from its info screen. break ends the loop after that one.
			if (counts[0] > counts[1]) {
				Activity page = open(new Intent(app, com.renlalio.cloudlibrary.activity.CustomerInfoActivity.class)
						.putExtra("customerId", waiting.getCid()));
				page.findViewById(R.id.btn_upload_photo).performClick();
				// The started upload service is built and started by hand. The run waits until its
				// static isUploading flag is false.
				Robolectric.buildService(com.renlalio.cloudlibrary.service.NetWorkListenerService.class,
						shadowOf(page).getNextStartedService()).create().startCommand(0, 1);
				Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
					public Boolean call() {
						return !com.renlalio.cloudlibrary.service.NetWorkListenerService.isUploading;
					}
				});
				System.out.println("  uploaded: the backend holds " + Backend.table("resources").size() + " photos");
				break;
			}
		}
		// A crash file is written under the text folder before the network changes, so it is
		// waiting when the network comes back.
		java.io.File log = new java.io.File(com.renlalio.cloudlibrary.dao.StoragePaths.getTextFileDir(), "crash_start.txt");
		log.getParentFile().mkdirs();
		OutputStream logOut = new java.io.FileOutputStream(log);
		logOut.write("1.0\nAndroid 15\njava.lang.IllegalStateException: start".getBytes(StandardCharsets.UTF_8));
		logOut.close();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is dropped and a CONNECTIVITY_ACTION broadcast sent; Wi-Fi then returns with
		// a second broadcast, after which the crash file must reach appyf_crashes.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return !Backend.table("appyf_crashes").isEmpty();
			}
		});
		System.out.println("network back: the backend holds the crash logs " + Backend.table("appyf_crashes"));
	}

	/**
	 * A customer fetched from the backend gets a room, whose drawing is drawn by hand and
	 * measured with the iLDM-30 laser meter (found by the screen's own scan, its length frame lands
	 * in the tapped wall); the drawing's tips; the customer's measure report and measuring
	 * registration from the room list's menu; the measure page finds the customer and opens its
	 * rooms; the pan-tilt head screen (nothing in program A opens it) scans the head's code.
	 */
	private void walkDrawingAndMeasuring(Activity homepage) throws Exception {
		// started() drains the homepage's earlier starts, skipping permission requests on the way.
		while (started(homepage) != null) {
			// the screens that were started before are open already
		}
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(homepage);
		Context app = RuntimeEnvironment.getApplication();
		Map<String, String> row = new HashMap<String, String>();
		row.put("user", USER);
		row.put("cid", "C9001");
		row.put("cname", "赵女士");
		row.put("csex", "女士");
		row.put("ctel", "13900002222");
		row.put("loupan", "江南华府");
		row.put("cstatus", "待量房");
		row.put("ctime", "2026-12-10 09:00:00");
		// C9001 is added to the Backend and fetched by refreshCustomers; the run polls until it is
		// stored.
		Backend.table("customers").add(row);
		((HomepageActivity) homepage).refreshCustomers();
		Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return CustomerDao.getCustomer("C9001", false) != null;
			}
		});
		Screens.settle();
		homepage.findViewById(R.id.home_tab_customer).performClick();
		idle();
		ListView customers = homepage.findViewById(R.id.listview_contacts);
		View customerPage = customers;
		// Walks up from the list to the first ancestor that contains edit_search, the customer
		// page's search box.
		while (customerPage.findViewById(R.id.edit_search) == null) {
			customerPage = (View) customerPage.getParent();
		}
		((TextView) customerPage.findViewById(R.id.edit_search)).setText("赵");
		show(homepage);
		// Rows are matched by cid among items that are Customer objects; other items are skipped.
		for (int i = 0; i < customers.getAdapter().getCount(); i++) {
			Object item = customers.getAdapter().getItem(i);
			if (item instanceof com.renlalio.cloudlibrary.entity.Customer
					&& "C9001".equals(((com.renlalio.cloudlibrary.entity.Customer) item).getCid())) {
				customers.performItemClick(null, i, i);
			}
		}
		ActivityController<? extends Activity> info = openController(started(homepage));
		info.get().findViewById(R.id.btn_goto_measure).performClick();
		ActivityController<? extends Activity> rooms = openController(started(info.get()));
		rooms.get().findViewById(R.id.fl_create_new_room).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Creating the room starts the camera. started() takes that Intent off the queue without
		// opening it.
		started(rooms.get());
		rooms.pause().resume();
		show(rooms.get());

		// The meter used last is an iLDM-30 near by; Bluetooth is on and location allowed.
		String meterAddress = "00:11:22:33:44:55";
		// The saved meter address, Bluetooth switched on and location granted let the drawing
		// screen scan for the meter on its own.
		com.renlalio.common.PreferenceManager.getInstance().putString("KEY_SAVE_DEVICE", meterAddress);
		android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Class<? extends android.app.Service> meterService = com.renlalio.cloudlibrary.businessutil.bluetooth.ildm30.ILDM30BluetoothLeService.class;
		// Binding the meter service is answered with the binder of a service built here.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, meterService), new android.content.ComponentName(app, meterService),
				Robolectric.setupService(meterService).onBind(null));

		ListView roomList = rooms.get().findViewById(R.id.listview_room);
		roomList.performItemClick(roomList.getAdapter().getView(0, null, roomList), 0, 0);
		Activity wall = open(started(rooms.get()));
		wall.findViewById(R.id.fl_draw_room).performClick();
		ActivityController<? extends Activity> drawing = openController(started(wall));
		View plan = drawing.get().findViewById(R.id.drawView);
		// Four strokes around the rectangle from (60,100) to (420,500), each sent as a down, ten
		// moves and an up.
		float[][] strokes = {{60, 100, 420, 100}, {420, 100, 420, 500}, {420, 500, 60, 500}, {60, 500, 60, 100}};
		long time = 1000;
		for (float[] s : strokes) {
			for (int i = 0; i <= 11; i++) {
				int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
				// step is i/10 capped at 1. So i=0 is the start point, while i=10 and the up at
				// i=11 are both the end point; for the first stroke, i=5 gives (240,100).
				float step = Math.min(i, 10) / 10f;
				// Each event is 20 ms after the last, so the strokes arrive as drags.
				time += 20;
				android.view.MotionEvent event = android.view.MotionEvent.obtain(time, time, action, s[0] + (s[2] - s[0]) * step, s[1] + (s[3] - s[1]) * step, 0);
				// Events go straight to the drawing view. The looper is idled after each one so
				// the view handles them in order.
				plan.dispatchTouchEvent(event);
				event.recycle();
				idle();
			}
		}
		show(drawing.get());
		drawing.get().findViewById(R.id.next_step).performClick();
		Screens.settle();
		// After next_step, a tap at (240,100), the middle of the top wall, picks the wall that the
		// measured length lands in; its two events are 1000 ms apart.
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
			time += 1000;
			android.view.MotionEvent event = android.view.MotionEvent.obtain(time, time, action, 240, 100, 0);
			plan.dispatchTouchEvent(event);
			event.recycle();
			idle();
		}
		android.bluetooth.BluetoothDevice meter = adapter.getRemoteDevice(meterAddress);
		shadowOf(meter).setName("iLDM-30");
		// The screen's own scan receives the named device. Idling lets it connect and create a
		// GATT.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter, -40, new byte[0]);
		idle();
		android.bluetooth.BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
		// A service with a random UUID, holding a notify characteristic under the meter service's
		// data UUID, is offered for discovery. The connection is then reported as made.
		android.bluetooth.BluetoothGattService gattService = new android.bluetooth.BluetoothGattService(
				java.util.UUID.randomUUID(), android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY);
		android.bluetooth.BluetoothGattCharacteristic data = new android.bluetooth.BluetoothGattCharacteristic(
				java.util.UUID.fromString(com.renlalio.cloudlibrary.businessutil.bluetooth.ildm30.ILDM30BluetoothLeService.dataCharacteristicUuid),
				android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY, android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ);
		gattService.addCharacteristic(data);
		shadowOf(gatt).addDiscoverableService(gattService);
		shadowOf(meter).simulateGattConnectionChange(android.bluetooth.BluetoothGatt.GATT_SUCCESS,
				android.bluetooth.BluetoothProfile.STATE_CONNECTED);
		idle();
		// A length frame for 1800 built by BlueToothMeterTest.frame is delivered as a
		// characteristic change.
		data.setValue(com.renlalio.cloudlib.utils.bluetooth.BlueToothMeterTest.frame(1800));
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
		show(drawing.get());

		drawing.get().findViewById(R.id.btn_measure_tip).performClick();
		Activity tips = open(started(drawing.get()));
		androidx.recyclerview.widget.RecyclerView tipList = tips.findViewById(R.id.lv_measure_tip);
		// Tip 1 is taken from the RecyclerView's laid-out children, so it must already be laid
		// out.
		tipList.getLayoutManager().findViewByPosition(1).performClick();
		show(tips);
		// goback closes the tips and returns to the drawing, which is recorded after it settles.
		drawing.get().findViewById(R.id.goback).performClick();
		Screens.settle();
		show(drawing.get());

		View menu = rooms.get().findViewById(R.id.gridview_operate_menu);
		// For each label, rooms is resumed, the menu item whose function_name equals the label's
		// string is clicked, and its screen is opened.
		for (int label : new int[] {R.string.xml_customer_need, R.string.common_measure_register}) {
			rooms.pause().resume();
			GridView grid = (GridView) menu;
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (rooms.get().getString(label).equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("function_name"))) {
					grid.performItemClick(null, i, i);
				}
			}
			Intent next = started(rooms.get());
			final Activity screen = open(next);
			// Only the registration form is filled and submitted. The run waits for it to finish
			// and hands its result to rooms.
			if (label == R.string.common_measure_register) {
				((TextView) screen.findViewById(R.id.et_room_style)).setText("3");
				((TextView) screen.findViewById(R.id.et_living_style)).setText("2");
				((TextView) screen.findViewById(R.id.et_area)).setText("118");
				screen.findViewById(R.id.commit_lcdj_btn).performClick();
				Screens.waitFor(new java.util.concurrent.Callable<Boolean>() {
					public Boolean call() {
						return screen.isFinishing();
					}
				});
				System.out.println("  registration kept by the stand-in: " + Backend.find("scale_registers", "cid", "C9001"));
				shadowOf(rooms.get()).receiveResult(next, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			}
		}
		show(rooms.get());

		// The info screen is finished before the homepage is resumed and refreshed, so the measure
		// tab lists the customer.
		info.get().finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(homepage);
		((HomepageActivity) homepage).refreshCustomers();
		Screens.settle();
		homepage.findViewById(R.id.home_tab_measure).performClick();
		idle();
		show(homepage);
		ListView recent = homepage.findViewById(R.id.listview_recent_customer);
		View measurePage = recent;
		// As on the customer page, walks up to the ancestor that holds edit_search.
		while (measurePage.findViewById(R.id.edit_search) == null) {
			measurePage = (View) measurePage.getParent();
		}
		((TextView) measurePage.findViewById(R.id.edit_search)).setText("赵");
		show(homepage);
		recent.performItemClick(null, 0, 0);
		open(started(homepage));

		Class<? extends android.app.Service> head = com.renlalio.cloudlibrary.service.YuntaiService.class;
		// Binding YuntaiService is answered with a built service's binder before YunTaiActivity
		// opens.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, head), new android.content.ComponentName(app, head), Robolectric.setupService(head).onBind(null));
		// YunTaiActivity is opened from its own Intent, as no screen reached above starts it.
		Activity yuntai = open(new Intent(app, com.renlalio.cloudlibrary.activity.YunTaiActivity.class));
		yuntai.findViewById(R.id.tv_get_ip).performClick();
		Intent scan = shadowOf(yuntai).getNextStartedActivityForResult().intent;
		com.renlalio.cloudlibrary.activity.ScanActivity scanner = (com.renlalio.cloudlibrary.activity.ScanActivity) open(scan);
		// The scanner is told that a code was read, and its result goes back to YunTaiActivity as
		// the answer to the scan.
		scanner.onScanQRCodeSuccess("A0:B1:C2:D3:E4:F5");
		shadowOf(yuntai).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		show(yuntai);
	}
}
