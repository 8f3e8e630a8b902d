/*
 * Drives the photo editor end to end under Robolectric. One test opens it from the room's photo
 * list, draws a dimension line and a doodle, backs out, and checks the XML saved beside the photo
 * and the photo's stored status. The other opens it directly on two photos and deletes the shown
 * one against the stub backend, first with an empty token and then with a real one. Both start
 * from RoomFixture, which logs in, resets the backend and writes the photos to disk. The static
 * helpers send synthetic touches, back keys and the delete confirmation, and each mode change
 * depends on the order of those calls.
 */
package com.renlalio.cloudlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renlalio.Screens;
import com.renlalio.cloudappyf.MainApp;
import com.renlalio.cloudlib.activity.PhotoListActivity;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.common.YFConfig;
import com.renlalio.stub.Backend;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
public class ModifyPhotoActivityTest {

	@Test
	public void aDimensionAndADoodleOnAPhotoAreSavedBesideItAndMarkItForUpload() throws Exception {
		RoomFixture.login();
		// Set before the editor is built, because after the drag the test takes the latest alert
		// dialog as the size prompt, so no other dialog may open in between.
		YFConfig.instance().putBoolean("SHOW_HELPDLG_INDIM", false);
		YFConfig.instance().putBoolean("SETTING_KEYBOARD", false);
		// One photo with status PS_FIRST; its path is later used to find the XML beside it and to
		// read its status back.
		String photo = RoomFixture.room(RoomController.PS_FIRST).resource.get(0).getPath();

		Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class)
				.putExtra("cid", RoomFixture.CID).putExtra("roomId", RoomFixture.ROOM)
				.putExtra("roomName", "主卧房").putExtra("roomType", "65");
		// setup() takes the list through create, start and resume, so its container has children
		// before the first thumbnail is clicked.
		PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class, open).setup().get();
		((ViewGroup) photos.findViewById(R.id.photolist_container)).getChildAt(0)
				.findViewById(R.id.item_room_thumbnail_image).performClick();
		// The click only records the started intent; the editor is built from it here, and the
		// same intent is handed to receiveResult at the end so the list matches its request.
		Intent edit = shadowOf(photos).getNextStartedActivityForResult().intent;
		ModifyPhotoActivity editor = Robolectric.buildActivity(ModifyPhotoActivity.class, edit).setup().get();
		ModifyPhotoView view = (ModifyPhotoView) editor.findViewById(R.id.modify_photo_view);

		// labelling: a drag draws a dimension line and asks for its size
		editor.findViewById(R.id.upload_photo).performClick();
		// A straight 160-pixel horizontal drag from (40,100) to (200,100), made after the
		// upload_photo tab is clicked.
		drag(view, 40, 100, 200, 100);
		AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) size.findViewById(R.id.modifyview_dialog_input)).setText("1200");
		// The test accepts the typed size with this dialog's negative button.
		size.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main looper's pending tasks, so work posted by the dialog click has finished
		// before the label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1200", view.mPathMap.get(0).label);
		editor.findViewById(R.id.bz_tab_cancel).performClick();

		// doodling: a stroke becomes a graffiti path
		editor.findViewById(R.id.modi_tab_ty).performClick();
		drag(view, 50, 150, 150, 160);
		// The ten moves between one down and one up make a single path, not ten.
		assertEquals(1, view.tuyaPaths.size());

		// back leaves doodling, then the editor, handing the photo back to the list
		back(editor);
		back(editor);
		// After the two back keys, this press must finish the editor, and the XML checks below
		// rely on what it has written by then.
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		// The XML path is the photo path with jpg replaced by xml, e.g. .../p0.jpg becomes
		// .../p0.xml.
		String xml = FileUtil.getFromLocal(photo.replace("jpg", "xml"));
		assertTrue(xml, xml.contains("text=\"1200\" type=\"dimension\""));
		assertTrue(xml, xml.contains("type=\"graffiti\""));
		// The stored status changes to PS_UNUPLOAD only once the editor's result reaches the list.
		shadowOf(photos).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals(RoomController.PS_UNUPLOAD, RoomFixture.status(photo));
	}

	@Test
	public void anUploadedPhotoIsDeletedFromTheEditorOnlyWhenTheBackendAgrees() throws Exception {
		RoomFixture.login();
		YFConfig.instance().putBoolean("SHOW_HELPDLG_INDIM", false);
		// Two photos, both PS_FIRST, named p0.jpg and p1.jpg.
		RoomController.Rooms.NRoom room = RoomFixture.room(RoomController.PS_FIRST, RoomController.PS_FIRST);
		final String first = room.resource.get(0).getPath();
		String second = room.resource.get(1).getPath();
		// One backend row per photo, keyed by room and file name, so the delete has a row to
		// remove; afterwards only p1.jpg's row remains.
		for (String name : new String[] { "p0.jpg", "p1.jpg" }) {
			Map<String, String> onServer = new HashMap<String, String>();
			onServer.put("room", RoomFixture.ROOM);
			onServer.put("file", name);
			Backend.table("resources").add(onServer);
		}
		// The paths list holds both files with first shown, so after a delete the view is expected
		// to move to second.
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), ModifyPhotoActivity.class).putExtra("filePath", first)
				.putExtra("operType", 3).putExtra("cid", RoomFixture.CID).putExtra("roomId", RoomFixture.ROOM)
				.putExtra("paths", new ArrayList<File>(Arrays.asList(new File(first), new File(second))));
		ModifyPhotoActivity editor = Robolectric.buildActivity(ModifyPhotoActivity.class, edit).setup().get();

		// without the user's token the backend refuses, and the photo stays
		YFConfig.instance().put("userToken", "");
		deleteShownPhoto(editor);
		// The toast is awaited through Screens.waitFor rather than asserted at once, since the
		// delete's outcome arrives later.
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "删除失败".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertEquals(RoomController.PS_FIRST, RoomFixture.status(first));

		YFConfig.instance().put("userToken", "token1");
		deleteShownPhoto(editor);
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return RoomController.PS_UPLOAD_DELETE.equals(RoomFixture.status(first));
			}
		}));
		assertEquals(second, ((ModifyPhotoView) editor.findViewById(R.id.modify_photo_view)).getLatestFilePath());
		assertEquals("p1.jpg", Backend.table("resources").get(0).get("file"));
		assertEquals(1, Backend.table("resources").size());
	}

	/**
	 * The OK click goes to the latest alert dialog, which must be the confirmation the delete tab
	 * has just opened.
	 */
	static void deleteShownPhoto(ModifyPhotoActivity editor) {
		editor.findViewById(R.id.modi_tab_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_btn_ok).performClick();
	}

	/**
	 * Sends only the key-down straight to onKeyDown, so each call is one back step in the editor.
	 */
	static void back(ModifyPhotoActivity editor) {
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Sends a down, ten evenly spaced moves and an up, all sharing down time t; e.g. (40,100) to
	 * (200,100) moves x in 16-pixel steps to 56, 72, …, 200 at times t+10 to t+100, with the up at
	 * t+200.
	 */
	public static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
