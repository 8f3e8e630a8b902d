/*
 * Robolectric tests that drive a room's photo list through clicks, started intents and broadcasts,
 * then check both the screen and the stored state. The first test goes from the customer's room
 * list into the photo list. It adds a camera shot, deletes an uploaded photo and the new shot
 * together, and opens the remaining photo in the editor. The second test shows that deleting an
 * uploaded photo depends on the user token in the YFConfig singleton: with no token the photo and
 * its state are left as they were. State is shared through the RoomFixture room folder, the named
 * tables of the Backend stub and YFConfig.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.renlalio.cloudappyf.MainApp;
import com.renlalio.cloudlib.ModifyPhotoActivity;
import com.renlalio.Screens;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.RoomFixture;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlibrary.activity.CaptureActivity;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.common.YFConfig;
import com.renlalio.stub.Backend;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class PhotoListActivityTest {

	@Test
	public void aRoomsPhotosAreShotDeletedThroughTheBackendAndOpenedForEditing() throws Exception {
		// The room is built after login with one PS_FIRST and one PS_UNUPLOAD photo, in that
		// order, so resource 0 is the uploaded photo the test tracks.
		RoomFixture.login();
		RoomController.Rooms.NRoom room = RoomFixture.room(RoomController.PS_FIRST, RoomController.PS_UNUPLOAD);
		String uploaded = room.resource.get(0).getPath();
		// A backend row naming the uploaded photo's file "p0.jpg" lets the delete find it; the
		// test later expects this row to move to "deleted_resources".
		Map<String, String> onServer = new HashMap<String, String>();
		onServer.put("room", RoomFixture.ROOM);
		onServer.put("file", "p0.jpg");
		Backend.table("resources").add(onServer);

		// the customer's room list opens the room
		Intent rooms = new Intent(RuntimeEnvironment.getApplication(), RoomListActivity.class).putExtra("cid", RoomFixture.CID);
		// setup() runs create, start and resume, so the room rows are already in the container
		// when the first one is clicked.
		RoomListActivity list = Robolectric.buildActivity(RoomListActivity.class, rooms).setup().get();
		((ViewGroup) list.findViewById(R.id.roomlist_container)).getChildAt(0).performClick();
		// The intent the room list started is reused, so the photo list gets exactly the extras
		// the list put in.
		final PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		final ViewGroup shown = (ViewGroup) photos.findViewById(R.id.photolist_container);
		// One thumbnail for each of the fixture's two photos.
		assertEquals(2, shown.getChildCount());

		// the camera stores into the room's folder and announces each photo
		photos.findViewById(R.id.photolist_btn_capture).performClick();
		// getNextStartedActivityForResult consumes the intent, so a later call sees only
		// activities started after this one.
		Intent capture = shadowOf(photos).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		String shot = RoomFixture.photo("p2.jpg");
		// The camera is told to save into the room's folder, the same folder RoomFixture.photo
		// puts its files in.
		assertEquals(new File(shot).getParent(), capture.getStringExtra("photoPathRoot"));
		// The capture result arrives as a broadcast rather than an activity result. The list adds
		// the thumbnail later, so Screens.waitFor polls the child count.
		BusinessUtils.sendBroadcast(photos, new Intent("broadcast_take_pticture").putExtra("photoPath", shot));
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getChildCount() == 3;
			}
		}));
		// A photo from the camera enters the room as PS_UNUPLOAD.
		assertEquals(RoomController.PS_UNUPLOAD, RoomFixture.status(shot));

		// the uploaded photo and the new one are deleted together; only the uploaded one goes to the backend
		photos.findViewById(R.id.header_rightButton).performClick();
		// Children 0 (the uploaded p0) and 2 (the new shot) are selected; child 1 stays.
		shown.getChildAt(0).findViewById(R.id.item_room_thumbnail_image).performClick();
		shown.getChildAt(2).findViewById(R.id.item_room_thumbnail_image).performClick();
		photos.findViewById(R.id.photolist_btn_del).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(R.id.dialog_btn_ok).performClick();
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getChildCount() == 1;
			}
		}));
		// Only the uploaded photo had a backend row, so the resources table is now empty and its
		// file is listed among the deleted resources.
		assertTrue(Backend.table("resources").isEmpty());
		assertEquals("p0.jpg", Backend.table("deleted_resources").get(0).get("file"));
		// Deleted photos stay in the room with a delete state: PS_FIRST becomes PS_UPLOAD_DELETE
		// and PS_UNUPLOAD becomes PS_UNUPLOAD_DELETE.
		assertEquals(RoomController.PS_UPLOAD_DELETE, RoomFixture.status(uploaded));
		assertEquals(RoomController.PS_UNUPLOAD_DELETE, RoomFixture.status(shot));

		// leaving select mode, a tap opens the photo in the editor with the room's other photos
		photos.findViewById(R.id.header_rightButton).performClick();
		// The only remaining child is the fixture's second photo, resource 1.
		shown.getChildAt(0).findViewById(R.id.item_room_thumbnail_image).performClick();
		Intent edit = shadowOf(photos).getNextStartedActivityForResult().intent;
		assertEquals(ModifyPhotoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(room.resource.get(1).getPath(), edit.getStringExtra("filePath"));
		assertEquals(RoomFixture.ROOM, edit.getStringExtra("roomId"));
		// The two deleted photos are left out, so the list sent to the editor holds just one path.
		assertEquals(1, ((List<?>) edit.getSerializableExtra("paths")).size());
	}

	@Test
	public void oneUploadedPhotoIsDeletedOnlyWhenTheBackendAgrees() throws Exception {
		RoomFixture.login();
		// This room has a single uploaded photo, so it is both child 0 and the whole selection.
		String uploaded = RoomFixture.room(RoomController.PS_FIRST).resource.get(0).getPath();
		Map<String, String> onServer = new HashMap<String, String>();
		onServer.put("room", RoomFixture.ROOM);
		onServer.put("file", "p0.jpg");
		Backend.table("resources").add(onServer);
		// The photo list is opened directly, with the extras the room list would otherwise supply.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class)
				.putExtra("cid", RoomFixture.CID).putExtra("roomId", RoomFixture.ROOM)
				.putExtra("roomName", "主卧房").putExtra("roomType", "65");
		PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class, open).setup().get();
		final ViewGroup shown = (ViewGroup) photos.findViewById(R.id.photolist_container);
		photos.findViewById(R.id.header_rightButton).performClick();
		shown.getChildAt(0).findViewById(R.id.item_room_thumbnail_image).performClick();

		// without the user's token the backend refuses, and the photo stays
		YFConfig.instance().put("userToken", "");
		photos.findViewById(R.id.photolist_btn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_btn_ok).performClick();
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a missing toast into the text "null", so the poll keeps
				// waiting instead of failing on null.
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("删除失败");
			}
		}));
		// After the refusal both the thumbnail and the PS_FIRST state are unchanged.
		assertEquals(1, shown.getChildCount());
		assertEquals(RoomController.PS_FIRST, RoomFixture.status(uploaded));

		YFConfig.instance().put("userToken", "token1");
		// The selection is not made again: the earlier selection is still in effect after the
		// failed delete.
		photos.findViewById(R.id.photolist_btn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_btn_ok).performClick();
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getChildCount() == 0;
			}
		}));
		// The same state change as in the multi-photo delete, now reached only after the backend
		// accepted.
		assertEquals(RoomController.PS_UPLOAD_DELETE, RoomFixture.status(uploaded));
		assertEquals("p0.jpg", Backend.table("deleted_resources").get(0).get("file"));
	}
}
