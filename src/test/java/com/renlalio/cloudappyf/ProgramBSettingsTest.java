/*
 * Covers program B's settings screens, its message store, its web page screens, and the two
 * services that move room data, all under Robolectric with rows from DemoData and Backend. setUp
 * clears the static Global flags before seeding, because the sync test checks that a click raises
 * isAsync and that AsyncService lowers it again. The upload-and-sync test first builds local
 * state: a customer, a room and a photo file. It then switches the shadow network to Wi-Fi and
 * creates and starts the services by hand, since Robolectric only records started services. Each
 * step ends with settle() before Backend or the files are checked.
 */
package com.renlalio.cloudappyf;

import static com.renlalio.Screens.next;
import static com.renlalio.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ListView;

import com.renlalio.cloudappyf.activity.LoginActivity;
import com.renlalio.cloudappyf.service.AsyncService;
import com.renlalio.cloudappyf.service.NetWorkListenerService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.activity.IslandImageActivity;
import com.renlalio.cloudlib.activity.MessageActivity;
import com.renlalio.cloudlib.activity.MessageDetailActivity;
import com.renlalio.cloudlib.activity.NDesignerXYActivity;
import com.renlalio.cloudlib.activity.SettingActivity;
import com.renlalio.cloudlib.activity.SettingMoreActivity;
import com.renlalio.cloudlib.activity.TargetActivity;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.activity.TribeActivity;
import com.renlalio.cloudlib.activity.ViewFocusActivity;
import com.renlalio.cloudlib.activity.WXEntryActivity;
import com.renlalio.cloudlib.activity.WebAppActivity;
import com.renlalio.cloudlib.bean.Message;
import com.renlalio.cloudlib.db.MessageDB;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.common.YFConfig;
import com.renlalio.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Program B's settings, messages, web pages and its upload and sync services. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class ProgramBSettingsTest {

	/**
	 * The application context, set in setUp and used for MessageDB and for building intents.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		Global.isTemCLient = false;
		// Both flags are static, so each test resets them to false; the sync test asserts isAsync
		// in both states.
		Global.isAsync = false;
		Global.isUploading = false;
		DemoData.seed();
		DemoData.loggedIn();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void messagesAreListedReadAndDeleted() {
		// getCount(null) goes from 1 to 0 once the message is opened, while the message itself is
		// still there for the long-press delete below; the count therefore follows what opening
		// the detail changes, not the number of rows.
		MessageDB db = new MessageDB(app);
		Message m = new Message();
		m.setTitle("系统消息");
		m.setContent("新版量房规范已发布");
		m.setTime("2024-03-05 10:00:00");
		m.setType("0");
		db.saveMessage(m);
		assertEquals(1, db.getCount(null));

		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_message).performClick();
		Activity messages = next(setting);
		assertTrue(messages instanceof MessageActivity);
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		shadowOf(list).performItemClick(0);
		Activity detail = next(messages);
		assertTrue(detail instanceof MessageDetailActivity);
		assertEquals(0, db.getCount(null));

		// The long click goes straight to the listener with a null view, position 0 and id 0,
		// which opens a confirm dialog; its positive button deletes the message.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// After the delete the list comes back empty.
		assertEquals(0, db.getMessageList(0, 15).size());
	}

	@Test
	public void settingsAreKeptAndLogOutOpensTheLogin() {
		// push turned off earlier stays off when the screen opens again
		YFConfig.instance().putBoolean("SETTING_PUSH", false);
		Activity more = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
		// Opening the screen reads SETTING_PUSH but does not put it back to true.
		assertFalse(YFConfig.instance().getBoolean("SETTING_PUSH", true));
		((android.widget.CompoundButton) more.findViewById(R.id.setting_switch_keyboard)).setChecked(false);
		// Unchecking the switch writes SETTING_KEYBOARD as false at once and shows a toast, with
		// no save step.
		assertFalse(YFConfig.instance().getBoolean("SETTING_KEYBOARD", true));
		assertEquals("已关闭自定义键盘", ShadowToast.getTextOfLatestToast());

		// its rows: the help page, and the update check, which says so when the version is the latest
		more.findViewById(R.id.setting_user_help).performClick();
		// The help row only starts an activity with "to" set to help; ViewFocusActivity turns that
		// into a page, as the web test below shows.
		assertEquals("help", shadowOf(more).getNextStartedActivity().getStringExtra("to"));
		// The versions row carries the running app's own version name, so the check finds nothing
		// newer and shows autoupdate_ready; ProgramBStartTest uses "2.0" to get the offer instead.
		DemoData.row("appyf_versions", "name", Util.getVersionName(more), "url", "http://127.0.0.1:18080/appyf/app.apk");
		more.findViewById(R.id.setting_version_name).performClick();
		settle();
		assertEquals(more.getString(R.string.autoupdate_ready), ShadowToast.getTextOfLatestToast());

		more.findViewById(R.id.setting_quit).performClick();
		Intent login = shadowOf(more).getNextStartedActivity();
		// Logging out starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void webPagesAndTheSmallScreensOpen() {
		Intent intent = new Intent(app, WebAppActivity.class);
		intent.putExtra("to", "wdzp");
		Activity web = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.webview_webapp)).getLastLoadedUrl();
		// Only the start of the URL is fixed, so further query parameters may follow; the URL is
		// passed as the message so that a failure shows it.
		assertTrue(url, url.startsWith(Backend.url("/appyf/page/wdzp?n=demo")));

		intent = new Intent(app, ViewFocusActivity.class);
		intent.putExtra("to", "help");
		Activity help = Robolectric.buildActivity(ViewFocusActivity.class, intent).setup().get();
		assertTrue(shadowOf((WebView) help.findViewById(R.id.webview_focus)).getLastLoadedUrl().startsWith(Backend.url("/appyf/page/help")));

		// These screens only need to be created and laid out without throwing; the decor view
		// check is the minimal proof of that.
		Class<?>[] screens = { IslandImageActivity.class, NDesignerXYActivity.class, TargetActivity.class,
				TribeActivity.class, WXEntryActivity.class };
		for (Class<?> c : screens) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) c).setup().get();
			assertNotNull(a.getWindow().getDecorView());
		}
	}

	/**
	 * Makes the shadow ConnectivityManager report a connected Wi-Fi network; mTypeName is set by
	 * reflection so that getTypeName() returns "WIFI" as well as the type constant.
	 */
	private static void wifi() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		java.lang.reflect.Field name = NetworkInfo.class.getDeclaredField("mTypeName");
		name.setAccessible(true);
		name.set(info, "WIFI");
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void photosUploadOnWifiAndTheSyncBringsThemBack() throws Exception {
		// a customer of the list with one room and a photo not uploaded yet
		List<Customer> customers = new ArrayList<Customer>();
		Customer c = new Customer("1001");
		c.setCname("李四");
		c.setCstatus("待量房");
		customers.add(c);
		// Saves the one-customer list so that later code can find customer 1001 locally.
		TaskActivity.saveLocalCustomer(customers);
		RoomController controller = new RoomController("1001", false);
		RoomController.Rooms.NRoom room = controller.addRoom(new RoomController.Rooms.NRoom("20240305100000", "主卧房", "主卧房", "65"));
		// The photo sits under the current user's room path, then /1001/, then the room id; this
		// is the layout the sync must later rebuild.
		File dir = new File(FileUtil.getCuurentUserRoomPath() + "/1001/" + room.room_id);
		dir.mkdirs();
		File photo = new File(dir, "a.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write("jpeg bytes".getBytes());
		out.close();
		controller.addFile2Room(room, photo.getAbsolutePath(), false);

		// the network turns to wifi: the listener uploads the photo
		wifi();
		// The service is created before the broadcast is sent, so its receiver exists when
		// CONNECTIVITY_ACTION arrives.
		Robolectric.buildService(NetWorkListenerService.class).create();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals(1, Backend.find("resources", "file", "a.jpg").size());
		// A new RoomController reads the stored state again, so the uploaded flag must have been
		// saved, not just held in the old controller.
		assertTrue(new RoomController("1001", false).getPhotoStatus(photo.getAbsolutePath()));

		// the data sync on another phone: no local rooms, the package brings the room and photo
		FileUtil.deleteFile(FileUtil.getCuurentUserRoomPath() + "/1001");
		Activity more = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
		more.findViewById(R.id.setting_asyncdata).performClick();
		// isAsync is raised by the click itself, before any service runs.
		assertTrue(Global.isAsync);
		Intent sync = shadowOf(more).getNextStartedService();
		// The intent recorded as a started service is replayed into AsyncService; startCommand
		// passes flags 0 and start id 1.
		Robolectric.buildService(AsyncService.class, sync).create().startCommand(0, 1);
		settle();
		RoomController.Rooms synced = new RoomController("1001", false).getRoomList();
		assertEquals("主卧房", synced.nRooms.get(0).room_name);
		// The photo file is back at its old path, brought by the sync.
		assertTrue(photo.exists());
		// The flag is down again once the sync has finished.
		assertFalse(Global.isAsync);
	}
}
