/*
 * Exercises the room list, photo wall, both cameras, album import, photo editor, room tags, upload
 * and photo picking for one customer, C20, that setUp logs in for and stores. Each test builds
 * screens from Intents carrying that customer or its id. It acts through views, dialogs and
 * delivered activity results, then checks both the screens and a fresh PhotoDao("C20", false);
 * upload tests also check the Backend "resources" table. Work that finishes off the main thread is
 * awaited with CustomerFixture.settle and a Condition rather than a fixed wait. The jpeg helper
 * writes the real image files that the screens decode.
 */
package com.renlalio.cloudlibrary;

import static com.renlalio.cloudlibrary.CustomerFixture.customer;
import static com.renlalio.cloudlibrary.CustomerFixture.settle;
import static com.renlalio.cloudlibrary.CustomersTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renlalio.Screens;
import com.renlalio.cloudlibrary.activity.CaptureActivity;
import com.renlalio.cloudlibrary.activity.LocalAlbumActivity;
import com.renlalio.cloudlibrary.activity.LocalAlbumDetailActivity;
import com.renlalio.cloudlibrary.activity.ModifyPhotoActivity;
import com.renlalio.cloudlibrary.activity.PhotoWallActivity;
import com.renlalio.cloudlibrary.activity.RoomListActivity;
import com.renlalio.cloudlibrary.activity.RoomTagActivity;
import com.renlalio.cloudlibrary.businessutil.PaintFactory;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.cloudlibrary.entity.RoomLabel;
import com.renlalio.cloudlibrary.entity.RoomResourceBean;
import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;
import com.renlalio.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Program A's rooms and photos.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsAndPhotosTest {

	/**
	 * Stored in setUp for each test. The rooms screen and the photo wall receive it as the
	 * "customer" extra.
	 */
	private Customer customer;

	@Before
	public void setUp() throws Exception {
		// Logs in before the customer is stored. The backend rows the upload tests build are keyed
		// by CustomerFixture.USER.
		CustomerFixture.login();
		customer = customer("C20", "何先生", "待量房", false);
		CustomerFixture.store(customer);
	}

	/**
	 * Joins the rooms' names in list order with commas. One room gives just its name, and an empty
	 * list gives an empty string.
	 */
	private static String roomNames(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(sb.length() > 0 ? "," : "").append(((RoomBean) list.getItemAtPosition(i)).room_name);
		}
		return sb.toString();
	}

	private static void longPress(ListView list, int position) {
		// Calls the long-press listener directly, with a freshly built row view and the position
		// doubling as the row id. This opens the room's action menu without touch events.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
	}

	/** A small real JPEG at the path. */
	static File jpeg(File file) throws Exception {
		// Parent folders are made first, because the paths used here sit under customer or DCIM
		// folders that may not exist yet.
		file.getParentFile().mkdirs();
		// A 40 by 30 bitmap in one colour, compressed as JPEG at quality 90, is a real image the
		// screens can decode and show.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Returns the same File so callers can keep it for later checks.
		return file;
	}

	@Test
	public void roomsAreCreatedRenamedAndDeleted() throws Exception {
		// With option 2 the create dialog comes prefilled with 主卧房, and the stored room gets type
		// "65", as the assertions below check.
		PreferenceManager.getInstance().putInt("NEWROOM_OPTION", 2);
		ActivityController<RoomListActivity> controller = Robolectric.buildActivity(RoomListActivity.class,
				new Intent().putExtra("customer", customer)).setup();
		RoomListActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.listview_room);
		// The dialog appears through the main looper, so the looper is idled before the latest
		// dialog is taken.
		screen.findViewById(R.id.fl_create_new_room).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("主卧房", ((EditText) create.findViewById(R.id.dialog_room_name)).getText().toString());
		answer(create, DialogInterface.BUTTON_POSITIVE);
		assertEquals("主卧房", roomNames(list));
		RoomBean stored = new PhotoDao("C20", false).getRooms().get(0);
		assertEquals("65", stored.room_type);

		// Item 1 of the long-press menu renames. The rename dialog is confirmed with its negative
		// button, and an empty name is refused with a toast.
		longPress(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.dialog_room_name)).setText("");
		answer(rename, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("房间名称不能为空", ShadowToast.getTextOfLatestToast());
		longPress(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.dialog_room_name)).setText("大主卧");
		answer(rename, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("大主卧", roomNames(list));

		// a room with an uploaded photo stays when the backend holds that photo
		PhotoDao dao = new PhotoDao("C20", false);
		// The third argument true records the photo as uploaded. With a matching "resources" row
		// for this user, customer, room and file, the room holds an uploaded photo that the
		// backend knows.
		dao.addPhoto(dao.getRoom(stored.room_id), "/" + stored.room_id + "/up.jpg", true);
		Map<String, String> uploaded = new LinkedHashMap<String, String>();
		uploaded.put("user", CustomerFixture.USER);
		uploaded.put("cid", "C20");
		uploaded.put("room", stored.room_id);
		uploaded.put("file", "up.jpg");
		Backend.table("resources").add(uploaded);
		// Pausing and resuming reloads the list, so it reflects the photo just added through the
		// DAO.
		controller.pause().resume();
		longPress(list, 0);
		// Item 0 deletes. The refusal toast comes only after the backend is asked, so settle polls
		// for it instead of checking at once.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return "房间有已上传的照片，不能删除".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// With the backend row gone, the same delete goes through and empties both the list and
		// the stored rooms.
		Backend.table("resources").clear();
		longPress(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A final copy lets the anonymous Condition read the list.
		final ListView rooms = list;
		settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return rooms.getAdapter().getCount() == 0;
			}
		});
		assertTrue(new PhotoDao("C20", false).getRooms().isEmpty());
	}

	private PhotoWallActivity wall(RoomBean room) {
		return Robolectric.buildActivity(PhotoWallActivity.class,
				new Intent().putExtra("customer", customer).putExtra("roomBean", room)).setup().get();
	}

	/**
	 * Inserts room R20 with type "68" and reads it back, so the wall is given the stored RoomBean.
	 */
	private RoomBean room() {
		PhotoDao dao = new PhotoDao("C20", false);
		dao.insertRoom(new RoomBean("R20", "书房", "书房", "68"));
		return dao.getRoom("R20");
	}

	private static int tiles(PhotoWallActivity wall) {
		// The count includes the camera tile: a room with nothing in it gives 1, and each photo or
		// sound adds one.
		return ((GridView) wall.findViewById(R.id.gridview_photolist)).getAdapter().getCount();
	}

	@Test
	public void aPhotoTakenWithTheInAppCameraGoesOnTheWallAndOpensInTheEditor() throws Exception {
		// CAMERA is granted before the tap, and the test expects the tile tap to start
		// CaptureActivity itself.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		PhotoWallActivity wall = wall(room());
		GridView grid = (GridView) wall.findViewById(R.id.gridview_photolist);
		assertEquals("only the camera tile", 1, tiles(wall));
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgv_photo).performClick();
		Intent camera = shadowOf(wall).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());

		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, camera).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.surfaceView);
		// The preview's surface callbacks are invoked by hand on the fake holder, since nothing
		// else here reports the surface as created.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// the phone held at 60 degrees: the picture is kept as the camera gives it
		capture.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0.866f, 0.5f, 0f}).build());
		capture.findViewById(R.id.btn_capture).performClick();
		// Capture finishes off the main thread. The condition holds once the thumbnail shows or
		// the DAO lists the one photo.
		settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return capture.findViewById(R.id.imgv_thumb).getVisibility() == android.view.View.VISIBLE
						|| new PhotoDao("C20", false).getPhotoPaths("R20").size() == 1;
			}
		});
		String photo = new PhotoDao("C20", false).getPhotoPaths("R20").get(0);
		// Stored paths are relative to the customer's folder and start with the room id.
		// StoragePaths.toAbsolutePath turns them into the file path that the editor is given.
		assertTrue(photo, photo.startsWith("/R20/"));

		// Tapping the thumbnail finishes the capture screen with a result, which is handed to the
		// wall as the answer to the camera Intent.
		capture.findViewById(R.id.imgv_thumb).performClick();
		shadowOf(wall).receiveResult(camera, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("camera tile and the photo", 2, tiles(wall));
		Intent editor = shadowOf(wall).getNextStartedActivity();
		assertEquals(ModifyPhotoActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(StoragePaths.toAbsolutePath(photo, "C20", false), editor.getStringExtra("filePath"));
	}

	@Test
	public void aShotOfThePhonesCameraAppGoesOnTheWallAndTheNextShotIsAsked() throws Exception {
		// With SETTING_USERCAM false the wall uses the system camera through ACTION_IMAGE_CAPTURE
		// instead of CaptureActivity.
		PreferenceManager.getInstance().putBoolean("SETTING_USERCAM", false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		PhotoWallActivity wall = wall(room());
		GridView grid = (GridView) wall.findViewById(R.id.gridview_photolist);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgv_photo).performClick();
		Intent camera = shadowOf(wall).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The shot is written where the Intent's EXTRA_OUTPUT points, because the result comes
		// back with no data and the wall reads the file from that path.
		jpeg(new File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(wall).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("camera tile and the shot", 2, tiles(wall));
		assertEquals(1, new PhotoDao("C20", false).getPhotoPaths("R20").size());
		// After storing one shot the wall starts ACTION_IMAGE_CAPTURE again at once.
		assertEquals("a burst asks for the next shot", android.provider.MediaStore.ACTION_IMAGE_CAPTURE,
				shadowOf(wall).getNextStartedActivity().getAction());
	}

	@Test
	public void albumPicturesAreImportedAndSoundIsRecordedOnTheWall() throws Exception {
		// One real picture in DCIM/Camera gives the album list a Camera folder, which the extra
		// checked below shows is its first row.
		jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/p1.jpg"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		final PhotoWallActivity wall = wall(room());
		// imgbtn_remark is the control that starts LocalAlbumActivity here.
		wall.findViewById(R.id.imgbtn_remark).performClick();
		Intent albums = shadowOf(wall).getNextStartedActivity();
		assertEquals(LocalAlbumActivity.class.getName(), albums.getComponent().getClassName());
		ActivityController<LocalAlbumActivity> albumList = Robolectric.buildActivity(LocalAlbumActivity.class, albums).setup();
		ListView folders = (ListView) albumList.get().findViewById(R.id.listview_album);
		folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
		Intent folder = shadowOf(albumList.get()).getNextStartedActivity();
		assertEquals("Camera", folder.getStringExtra("local_folder_name"));

		LocalAlbumDetailActivity pick = Robolectric.buildActivity(LocalAlbumDetailActivity.class, folder).setup().get();
		// The folder's pictures load posted, so the main looper is idled before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView pictures = (GridView) pick.findViewById(R.id.gridview);
		((android.widget.CheckBox) pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.checkbox)).setChecked(true);
		pick.findViewById(R.id.tv_album_finish).performClick();
		// The album list holds RESULT_OK once it resumes after the picker finishes, so it is
		// paused and resumed before its result code is read.
		albumList.pause().resume();
		assertEquals(Activity.RESULT_OK, shadowOf(albumList.get()).getResultCode());
		// The import runs in the background after the result arrives, so settle waits for the
		// second tile.
		shadowOf(wall).receiveResult(albums, Activity.RESULT_OK, null);
		settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return tiles(wall) == 2;
			}
		});
		assertEquals(1, new PhotoDao("C20", false).getPhotoPaths("R20").size());

		wall.findViewById(R.id.imgbtn_record).performClick();
		// Confirming the record dialog adds a sound tile, making three tiles with the camera tile
		// and the photo.
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("the sound takes a tile", 3, tiles(wall));
	}

	@Test
	public void theEditorSavesAChangedPhotoAndDeletesTheLastOne() throws Exception {
		PhotoDao dao = new PhotoDao("C20", false);
		RoomBean room = room();
		File photo = jpeg(new File(new File(StoragePaths.getCustomerDir("C20", false), "R20"), "e.jpg"));
		// refresh(true) runs after the JPEG is written and before addPhoto, the same order the
		// upload and picking tests use.
		dao.refresh(true);
		dao.addPhoto(dao.getRoom("R20"), photo.getPath(), false);
		// The file length before editing is kept, to show later that saving the brighter photo
		// rewrote the image.
		long before = photo.length();
		Intent open = new Intent().putExtra("filePath", photo.getPath()).putExtra("cid", "C20").putExtra("roomId", "R20")
				.putExtra("roomName", "书房").putExtra("isTemp", false).putExtra("paths", new PhotoDao("C20", false).getPhotoPaths(room));
		PreferenceManager.getInstance().putBoolean("SHOW_HELPDLG_INDIM", false);
		ModifyPhotoActivity editor = Robolectric.buildActivity(ModifyPhotoActivity.class, open).setup().get();
		android.view.View view = editor.findViewById(R.id.modify_photo_view);
		// modi_tab_bz is chosen before the drag from (40,100) to (200,100), so the drag lays the
		// dimension that the keypad then labels 1200.
		editor.findViewById(R.id.modi_tab_bz).performClick();
		com.renlalio.cloudlib.ModifyPhotoActivityTest.drag(view, 40, 100, 200, 100);
		// the length is typed on the editor's own keypad, as on a fresh install
		for (String key : new String[] { "1", "2", "0", "0", editor.getString(android.R.string.ok) })
			Screens.withText(editor.getWindow().getDecorView(), key).performClick();
		// tv_left saves. The marks go to an XML file beside the photo, found by replacing "jpg"
		// with "xml" in the path, so e.jpg gives e.xml. Every "jpg" in the path is replaced, so
		// the folder names must not contain it.
		editor.findViewById(R.id.tv_left).performClick();
		String marks = com.renlalio.cloudlib.utils.FileUtil.getFromLocal(photo.getPath().replace("jpg", "xml"));
		assertTrue(marks, marks != null && marks.contains("text=\"1200\" type=\"dimension\""));

		// A second editor opens the same photo. It must keep the earlier dimension while adding a
		// stroke, so both kinds are asserted after its save.
		ModifyPhotoActivity doodle = Robolectric.buildActivity(ModifyPhotoActivity.class, open).setup().get();
		doodle.findViewById(R.id.modi_tab_ty).performClick();
		com.renlalio.cloudlib.ModifyPhotoActivityTest.drag(doodle.findViewById(R.id.modify_photo_view), 50, 150, 150, 160);
		// Setting the seek bar under modi_tab_tsq to 120 changes the image, which is why the
		// file's length differs after the save.
		doodle.findViewById(R.id.modi_tab_tsq).performClick();
		((android.widget.SeekBar) doodle.findViewById(R.id.edit_tab_tsq_seekbar_ld)).setProgress(120);
		doodle.findViewById(R.id.tv_left).performClick();
		assertTrue(doodle.isFinishing());
		assertFalse("the brighter photo is written", before == photo.length());
		marks = com.renlalio.cloudlib.utils.FileUtil.getFromLocal(photo.getPath().replace("jpg", "xml"));
		assertTrue(marks, marks.contains("text=\"1200\" type=\"dimension\"") && marks.contains("type=\"graffiti\""));

		ModifyPhotoActivity again = Robolectric.buildActivity(ModifyPhotoActivity.class, open).setup().get();
		// Deleting the room's only photo returns RESULT_OK with DEL true, and removes both the
		// file and the DAO entry.
		again.findViewById(R.id.modi_tab_del).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(R.id.dialog_btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("DEL", false));
		assertFalse(photo.exists());
		assertTrue(new PhotoDao("C20", false).getPhotoPaths("R20").isEmpty());
	}

	@Test
	public void roomTagsAreSavedAndShownAgain() throws Exception {
		// The tags screen is built from these extras alone; R21 is never inserted through
		// PhotoDao.
		Intent tag = new Intent().putExtra("cid", "C20").putExtra("roomId", "R21").putExtra("roomType", "65").putExtra("isTemp", false);
		RoomTagActivity screen = Robolectric.buildActivity(RoomTagActivity.class, tag).setup().get();
		((CheckBox) ((RadioGroup) screen.findViewById(R.id.tag_container_r)).getChildAt(1)).setChecked(true);
		((CheckBox) ((RadioGroup) screen.findViewById(R.id.tag_container_r)).getChildAt(2)).setChecked(true);
		((RadioButton) ((RadioGroup) screen.findViewById(R.id.tag_container_s)).getChildAt(0)).setChecked(true);
		((EditText) screen.findViewById(R.id.et_comment)).setText("朝南");
		// tv_right saves the choices and finishes with RESULT_OK. The file is then read back
		// through PaintFactory.
		screen.findViewById(R.id.tv_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// The tag file sits under the data root at customer, then room, then room id plus
		// "tag.xml"; here that is C20/R21/R21tag.xml.
		RoomLabel label = PaintFactory.readRoomLabel(screen, StoragePaths.getDataRoot() + "/C20/R21/R21tag.xml");
		assertEquals("衣柜", label.getTag_r().get(0));
		assertEquals(2, label.getTag_r().size());
		// Checking child 0 of tag_container_s is stored as "1", and reopening the screen checks
		// that child again.
		assertEquals("1", label.getTag_s());
		assertEquals("朝南", label.getTag_comment());
		RoomTagActivity reopened = Robolectric.buildActivity(RoomTagActivity.class, tag).setup().get();
		assertTrue(((RadioButton) ((RadioGroup) reopened.findViewById(R.id.tag_container_s)).getChildAt(0)).isChecked());
	}

	@Test
	public void photosAreUploadedAndUploadedOnesAreDeletedAtTheBackendFirst() throws Exception {
		// the user's Chinese name goes into the upload address
		YfApplication.getInstance().getCloudUser().login("cid=" + CustomerFixture.USER + "&nm=%E5%BC%A0%E4%B8%89&tk=tok1&brd=sp");
		PhotoDao dao = new PhotoDao("C20", false);
		RoomBean room = room();
		File photo = jpeg(new File(new File(StoragePaths.getCustomerDir("C20", false), "R20"), "u.jpg"));
		dao.refresh(true);
		dao.addPhoto(dao.getRoom("R20"), photo.getPath(), false);
		final PhotoWallActivity wall = wall(dao.getRoom("R20"));
		// The upload may first ask about a mobile connection, so the dialog is answered only if
		// one is showing.
		com.renlalio.cloudlibrary.businessutil.CustomerUploadUtil.upload(wall, customer);
		AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
		if (mobile != null && mobile.isShowing()) {
			answer(mobile, DialogInterface.BUTTON_POSITIVE);
		}
		// The upload starts NetWorkListenerService. The test builds the service from that same
		// Intent and calls startCommand itself.
		Intent service = shadowOf(wall).getNextStartedService();
		Robolectric.buildService(com.renlalio.cloudlibrary.service.NetWorkListenerService.class, service).create().startCommand(0, 1);
		settle(new CustomerFixture.Condition() {
			public boolean holds() {
				// Polled until the DAO marks /R20/u.jpg as uploaded; after that, the backend row
				// must name the file.
				return new PhotoDao("C20", false).isUploaded("R20", "/R20/u.jpg");
			}
		});
		assertEquals("u.jpg", Backend.find("resources", "cid", "C20").get(0).get("file"));

		// A new wall is built from the reloaded room, so its tiles show the uploaded state.
		wall.recreate();
		PhotoWallActivity shown = wall(new PhotoDao("C20", false).getRoom("R20"));
		// After tv_right, the test taps tile 1 (the photo, after the camera tile), then imgv_del,
		// then the dialog's ok button.
		shown.findViewById(R.id.tv_right).performClick();
		GridView grid = (GridView) shown.findViewById(R.id.gridview_photolist);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgv_photo).performClick();
		shown.findViewById(R.id.imgv_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_btn_ok).performClick();
		// The delete waits on the backend, so the DAO is polled. The backend row is gone as well
		// afterwards.
		settle(new CustomerFixture.Condition() {
			public boolean holds() {
				return new PhotoDao("C20", false).getPhotoPaths("R20").isEmpty();
			}
		});
		assertTrue(Backend.find("resources", "cid", "C20").isEmpty());
	}

	@Test
	public void aPhotoOfTheRoomIsPickedForTheDrawing() throws Exception {
		PhotoDao dao = new PhotoDao("C20", false);
		room();
		File photo = jpeg(new File(new File(StoragePaths.getCustomerDir("C20", false), "R20"), "s.jpg"));
		dao.refresh(true);
		dao.addPhoto(dao.getRoom("R20"), photo.getPath(), false);
		com.renlalio.cloudlibrary.activity.SelectPhotoActivity pick = Robolectric.buildActivity(
				com.renlalio.cloudlibrary.activity.SelectPhotoActivity.class,
				new Intent().putExtra("cid", "C20").putExtra("roomId", "R20").putExtra("isTemp", false)).setup().get();
		GridView grid = (GridView) pick.findViewById(R.id.gridview_photolist);
		// The picker also shows a camera tile first. The photo is therefore tile 1, and tapping it
		// returns the photo's path as InfoFile.
		assertEquals("the camera tile and the photo", 2, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgv_photo).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(photo.getPath(), shadowOf(pick).getResultIntent().getStringExtra("InfoFile"));

		// a photo taken while the system recreated the screen is still returned
		ActivityController<com.renlalio.cloudlibrary.activity.SelectPhotoActivity> again = Robolectric.buildActivity(
				com.renlalio.cloudlibrary.activity.SelectPhotoActivity.class,
				new Intent().putExtra("cid", "C20").putExtra("roomId", "R20").putExtra("isTemp", false)).setup();
		grid = (GridView) again.get().findViewById(R.id.gridview_photolist);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgv_photo).performClick();
		// Tile 0 starts the camera for a result. The shot is written where EXTRA_OUTPUT points
		// before the screen is recreated.
		Intent camera = shadowOf(again.get()).getNextStartedActivityForResult().intent;
		File shot = jpeg(new File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
		// recreate destroys and rebuilds the activity from its saved state, so the output path
		// must survive in that state for the shot to be returned.
		again.recreate();
		// Request code 1 is passed directly and must match the code the picker used for the
		// camera; the camera gives back an empty Intent.
		shadowOf(again.get()).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals(shot.getPath(), shadowOf(again.get()).getResultIntent().getStringExtra("InfoFile"));
	}
}
