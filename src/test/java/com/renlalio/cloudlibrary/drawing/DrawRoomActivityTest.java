/*
 * Drives DrawRoomActivity under Robolectric with synthetic touches, popup choices, sensor events
 * and a simulated Bluetooth LE meter, then checks the drawing state it exposes and the files it
 * saves. setUp seeds a stored room for the customer, a saved meter address, an orientation sensor
 * and an enabled adapter. Each test then starts the screen with the room and customer extras and
 * moves it through work modes 0 to 3 by clicking next_step. Every helper idles the main looper
 * after acting, so posted work is finished before the next assertion. Taps are given in plan
 * millimetres and turned into pixels through the screen's viewport, while strokes use raw pixels.
 */
package com.renlalio.cloudlibrary.drawing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.renlalio.cloudlib.drawing.GMDWin;
import com.renlalio.cloudlib.drawing.GMFurn;
import com.renlalio.cloudlib.drawing.GMWall;
import com.renlalio.cloudlibrary.activity.PhotoWallActivity;
import com.renlalio.cloudlib.utils.bluetooth.BlueToothMeterTest;
import com.renlalio.cloudlibrary.businessutil.bluetooth.BluetoothHelper;
import com.renlalio.cloudlibrary.businessutil.bluetooth.ildm30.ILDM30BluetoothLeService;
import com.renlalio.cloudlibrary.businessutil.bluetooth.mileseey.MileseeyBluetoothLeService;
import com.renlalio.cloudlibrary.customview.ECSegmentedControl;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Program A's drawing screen as RoomListActivity and PhotoWallActivity start it (extras roomBean
 * and customer), on the drawing engine: draw, measure, doors and windows, furniture, the compass,
 * save, reopen and the thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class DrawRoomActivityTest {
    /**
     * The ids c1 and r1 are the ones the storage checks expect, for example the saved drawing at
     * r1/r1.xtd under the room directory of c1.
     */
    private final Customer customer = new Customer("c1");
    private final RoomBean room = new RoomBean("r1", "主卧", "", "65");
    private Sensor compass;
    /**
     * Event clock in milliseconds, shared by every touch and only ever increased, so each
     * synthetic event is later than the one before it.
     */
    private long time = 1000;
    /**
     * The same address is stored as the last used device and reported by the simulated scan; when
     * the two match, meter() skips the device list.
     */
    private static final String METER = "00:11:22:33:44:55";
    /**
     * Set by meter() and read by notify(), so a test must call meter() before it sends any
     * notification.
     */
    private BluetoothGatt gatt;

    @Before
    public void setUp() {
        // Location permissions, mounted external storage, an enabled adapter and an added
        // orientation sensor give the screen the services that its scan, saving and compass use.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(compass);
        // The room is stored before the screen opens, so there is a record for the drawing to be
        // saved against.
        new PhotoDao(customer.getCid(), false).addRoom(room, customer);
        // Marks METER as the device used last; the test that picks a meter from the list clears
        // this before it starts the screen.
        PreferenceManager.getInstance().putString("KEY_SAVE_DEVICE", METER);
    }

    @After
    public void tearDown() {
        // BluetoothHelper's connection is checked statically through isConnected, so it is
        // released here to keep one test's meter from staying connected in the next.
        BluetoothHelper.release();
    }

    private DrawRoomActivity start(Intent intent) {
        // setup() runs the lifecycle up to a visible, resumed activity; the idle that follows
        // flushes whatever that lifecycle posted.
        DrawRoomActivity activity = Robolectric.buildActivity(DrawRoomActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private DrawRoomActivity start() {
        Intent intent = new Intent();
        intent.putExtra("roomBean", room);
        intent.putExtra("customer", customer);
        return start(intent);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(DrawRoomActivity activity, int action, float x, float y) {
        // Each event is 20 ms after the last, and downTime equals eventTime; the event goes
        // straight to drawView and is recycled once handled.
        time += 20;
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        activity.drawView.onTouchEvent(event);
        event.recycle();
        idle();
    }

    private void stroke(DrawRoomActivity activity, float x0, float y0, float x1, float y1) {
        touch(activity, MotionEvent.ACTION_DOWN, x0, y0);
        // Ten evenly spaced moves: from (100,100) to (700,100) the x steps are 160, 220, …, 700,
        // each 60 px apart, and then the up event at the end point.
        for (int i = 1; i <= 10; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(activity, MotionEvent.ACTION_UP, x1, y1);
    }

    // A tap on the plan at a point in millimetres.
    private void tap(DrawRoomActivity activity, double x, double y) {
        // The viewport maps plan millimetres to a screen pixel, so the tap lands on the same plan
        // point whatever the zoom or pan.
        Point p = new Point();
        activity.viewport.TransformPt(x, y, p);
        // The 1000 ms jump separates the tap in time from the gesture before it; the down and up
        // that follow are only 20 ms apart.
        time += 1000;
        touch(activity, MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(activity, MotionEvent.ACTION_UP, p.x, p.y);
    }

    private static void click(Activity activity, int id) {
        // Clicks run on the main thread, and idle() then lets the screen's posted work complete.
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * reselect fires the segment even when it is already selected; in these tests index 1 opens
     * the popup that type() and pick() work on.
     */
    private static void operation(DrawRoomActivity activity, int index) {
        ((ECSegmentedControl) activity.findViewById(R.id.operation_bar)).reselect(index);
        idle();
    }

    private static View popup() {
        // Always reads the popup opened most recently, so type() and pick() act on whatever the
        // last operation showed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /**
     * Sets the field in the current popup, then presses its confirm button so the screen reads the
     * typed value.
     */
    private static void type(int id, String text) {
        ((EditText) popup().findViewById(id)).setText(text);
        popup().findViewById(R.id.tv_comfirm).performClick();
        idle();
    }

    /**
     * The position is passed as both the position and the item id; no view is given.
     */
    private static void pick(int position) {
        ((GridView) popup().findViewById(R.id.GridView01)).performItemClick(null, position, position);
        idle();
    }

    private static GMWall wallAt(DrawRoomActivity activity, double x, double y) {
        // A wall matches when its midpoint lies within 300 mm on both axes; the first such wall in
        // m_lstWall is returned, and null when none lies near.
        for (GMWall wall : activity.drawState.m_lstWall) {
            double mx = (wall.m_ptStart.x + wall.m_ptEnd.x) / 2;
            double my = (wall.m_ptStart.y + wall.m_ptEnd.y) / 2;
            if (Math.abs(mx - x) < 300 && Math.abs(my - y) < 300) {
                return wall;
            }
        }
        return null;
    }

    // A 3000 x 4000 room drawn by hand (the screen shows 5 mm a pixel), built by "next".
    private DrawRoomActivity drawRoom() throws Exception {
        // In pixels the four strokes run clockwise round a 600 × 800 rectangle and close at their
        // start; at 5 mm a pixel this is 3000 × 4000 mm.
        DrawRoomActivity activity = start();
        stroke(activity, 100, 100, 700, 100);
        stroke(activity, 700, 100, 700, 900);
        stroke(activity, 700, 900, 100, 900);
        stroke(activity, 100, 900, 100, 100);
        click(activity, R.id.next_step);
        // The second idle runs any work that was posted while the first pass was being handled.
        idle();
        return activity;
    }

    // Measured walls, a window and a door, the ceiling height: the room is at its furniture stage.
    private DrawRoomActivity furnishRoom() throws Exception {
        DrawRoomActivity activity = drawRoom();
        // Window (item 0) on one wall, door (item 2) on another, next_step to work mode 2, then a
        // ceiling height of 2800 and next_step to mode 3.
        operation(activity, 1);
        pick(0);
        tap(activity, 2000, 1900);
        operation(activity, 1);
        pick(2);
        tap(activity, 3500, 3900);
        click(activity, R.id.next_step);
        idle();
        operation(activity, 1);
        type(R.id.et_ceiling_height, "2800");
        click(activity, R.id.next_step);
        idle();
        return activity;
    }

    /**
     * Closing the outline and pressing next_step builds one room from four walls, moves to work
     * mode 1 and writes the drawing file.
     */
    @Test
    public void aRoomDrawnByHandIsBuiltAndMeasuredNext() throws Exception {
        DrawRoomActivity activity = drawRoom();

        assertEquals(4, activity.drawState.m_lstWall.size());
        assertNotNull(activity.drawState.m_pCurRoom);
        assertEquals(1, activity.drawState.m_nWorkMode);
        assertTrue(new File(StoragePaths.getRoomDir("c1", false), "r1/r1.xtd").exists());
    }

    /**
     * Two strokes leave the outline open, so next_step keeps work mode 0, creates no room and
     * shows the failure toast.
     */
    @Test
    public void anOpenStrokeIsNoRoom() {
        DrawRoomActivity activity = start();
        stroke(activity, 100, 100, 700, 100);
        stroke(activity, 700, 100, 700, 900);
        click(activity, R.id.next_step);

        assertEquals(0, activity.drawState.m_nWorkMode);
        assertNull(activity.drawState.m_pCurRoom);
        assertEquals(activity.getString(R.string.draw_room_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTypedLengthAndAMeterLengthLandInTheWallsBeingMeasured() throws Exception {
        DrawRoomActivity activity = drawRoom();
        // Tapping near the midpoint of the top wall makes that wall m_pCurWall, the wall that a
        // typed or measured length is applied to.
        GMWall top = wallAt(activity, 2000, 5900);
        tap(activity, 2000, 5900);
        assertEquals(top, activity.drawState.m_pCurWall);

        operation(activity, 1);
        // A typed 3000 sets the inner length of the wall, not its centre-line length, and marks
        // the wall as sure.
        type(R.id.et_wall_length, "3000");
        assertEquals(3000, activity.drawState.getWallInnerLen(top), 0.5);
        assertTrue(top.m_bSure);

        // The next wall is selected for the meter; its length comes in a frame of the iLDM-30
        // that was used last, which the screen finds and connects to on its own.
        GMWall next = activity.drawState.m_pCurWall;
        // After a typed length the screen moves the selection on to another wall, which is the one
        // the meter value below must reach.
        assertTrue(next != null && next != top);
        BluetoothGattCharacteristic data = meter(ILDM30BluetoothLeService.class, "iLDM-30",
                ILDM30BluetoothLeService.dataCharacteristicUuid);
        // The frame comes in two notifications, the second also carrying the next frame's start.
        byte[] stream = Arrays.copyOf(BlueToothMeterTest.frame(4000), 30);
        System.arraycopy(BlueToothMeterTest.frame(3000), 0, stream, 25, 5);
        // Only a complete 4000 frame exists in the two parts, so the selected wall receives 4000
        // and the trailing partial frame sets nothing checked here.
        notify(data, Arrays.copyOfRange(stream, 0, 20));
        notify(data, Arrays.copyOfRange(stream, 20, 30));
        assertEquals(4000, activity.drawState.getWallInnerLen(next), 0.5);
    }

    @Test
    public void aMeterPickedFromTheListSendsLengthsAndErrors() throws Exception {
        // With no saved device the scan result does not match, so meter() must choose the device
        // from the list dialog.
        PreferenceManager.getInstance().putString("KEY_SAVE_DEVICE", "");
        DrawRoomActivity activity = drawRoom();
        GMWall wall = wallAt(activity, 2000, 5900);
        tap(activity, 2000, 5900);
        BluetoothGattCharacteristic data = meter(MileseeyBluetoothLeService.class, "Mileseey D8",
                MileseeyBluetoothLeService.dataCharacteristicUuid);
        // The first notification is expected to raise the measuring error toast and set no length;
        // the second is expected to give the tapped wall 3000.
        notify(data, (byte) 0x65, (byte) 0x72, (byte) 0x01, (byte) 0x2C);
        assertEquals(activity.getString(R.string.common_bluetooth_measure_error), ShadowToast.getTextOfLatestToast());
        notify(data, (byte) 0x00, (byte) 0x00, (byte) 0x0B, (byte) 0xB8);
        assertEquals(3000, activity.drawState.getWallInnerLen(wall), 0.5);
    }

    // The meter that the screen's scan finds: picked from the device list unless it was used
    // last, then connected; its data characteristic notifies.
    private BluetoothGattCharacteristic meter(Class<? extends Service> kind, String name, String uuid) {
        // The bound service is stubbed so that binding the meter service's intent hands the screen
        // this service's binder.
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.setupService(kind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, kind),
                new ComponentName(app, kind), service.onBind(null));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(METER);
        shadowOf(device).setName(name);
        // Reports the device to the scan callback the screen registered, with an RSSI of -40 and
        // empty scan data.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        idle();
        // When the scanned address is not the saved one, a device list is shown and its first item
        // is clicked.
        if (!METER.equals(PreferenceManager.getInstance().getString("KEY_SAVE_DEVICE", ""))) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            idle();
        }
        // The first GATT the screen opened on the device; notify() later sends its callback events
        // through it.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service UUID is random, so the meter is found only by the UUID of its data
        // characteristic, which notifies.
        BluetoothGattService gattService = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        gattService.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(gattService);
        // A successful connection lets the screen discover the added service; the assertion
        // confirms the helper regards the meter as connected.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertTrue(BluetoothHelper.isConnected());
        return data;
    }

    private void notify(BluetoothGattCharacteristic data, byte... value) {
        // The value goes on the characteristic before the callback, since the screen reads it from
        // the characteristic it is handed.
        data.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        idle();
    }

    @Test
    public void doorsAndWindowsGoOnTheWallTappedAfterTheirChoice() throws Exception {
        DrawRoomActivity activity = drawRoom();
        operation(activity, 1);
        pick(0);
        tap(activity, 2000, 1900);
        // With only a window placed, next_step keeps work mode 1 and shows draw_room_msg8; once a
        // door is added, the same click moves to mode 2.
        click(activity, R.id.next_step);
        assertEquals(1, activity.drawState.m_nWorkMode);
        assertEquals(activity.getString(R.string.draw_room_msg8), ShadowToast.getTextOfLatestToast());

        operation(activity, 1);
        pick(2);
        tap(activity, 3500, 3900);
        click(activity, R.id.next_step);

        assertEquals(2, activity.drawState.m_lstDWin.size());
        GMDWin window = activity.drawState.m_lstDWin.get(0);
        GMDWin door = activity.drawState.m_lstDWin.get(1);
        // The window is first in m_lstDWin with m_DwKind 0, and each opening is tied to the wall
        // nearest the point tapped after its choice.
        assertEquals(0, window.m_DwKind);
        assertEquals(wallAt(activity, 2000, 1900), window.m_pWall);
        assertTrue(door.isDoor());
        assertEquals(wallAt(activity, 3500, 3900), door.m_pWall);
        assertEquals(2, activity.drawState.m_nWorkMode);
    }

    @Test
    public void furnitureComesFromTheCatalogueOfTheRoomKind() throws Exception {
        DrawRoomActivity activity = furnishRoom();
        assertEquals(3, activity.drawState.m_nWorkMode);
        assertEquals(2800, activity.drawState.m_dRoomHeight, 0);

        // Item 0 of the catalogue adds furniture with id 101 whose size is copied from its data
        // and whose position lies inside the current room.
        operation(activity, 1);
        pick(0);

        assertEquals(1, activity.drawState.m_lstFurn.size());
        GMFurn bed = activity.drawState.m_lstFurn.get(0);
        assertEquals(101, bed.m_id);
        assertNotNull(bed.m_data);
        assertEquals(bed.m_data.m_size.x, bed.m_size.x, 0);
        assertTrue(activity.drawState.m_pCurRoom.IsPointInCell(bed.m_ptPos, 1));
    }

    @Test
    public void aLowCeilingKeepsTheFurnitureStageShut() throws Exception {
        DrawRoomActivity activity = drawRoom();
        operation(activity, 1);
        pick(2);
        tap(activity, 3500, 3900);
        click(activity, R.id.next_step);
        // The second next_step comes without a ceiling height, so mode 2 stays and the DrawRoom_43
        // toast is shown.
        click(activity, R.id.next_step);

        assertEquals(2, activity.drawState.m_nWorkMode);
        assertEquals(activity.getString(R.string.DrawRoom_43), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCompassFollowsTheSensorUntilLockedAndIsSavedWithTheRoom() throws Exception {
        DrawRoomActivity activity = drawRoom();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The first value of an orientation event is taken as the heading, so 90 turns the plan's
        // rotation to 90 degrees.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[]{90, 0, 0}).build());
        assertEquals(90, activity.drawState.rotation.getDegree(), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgv_znz).getVisibility());

        // Clicking the compass locks it, so the later reading of 200 leaves the rotation at 90.
        click(activity, R.id.imgv_znz);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[]{200, 0, 0}).build());
        assertEquals(90, activity.drawState.rotation.getDegree(), 0);

        // The next save of the room keeps the locked direction.
        operation(activity, 1);
        pick(2);
        tap(activity, 3500, 3900);
        click(activity, R.id.next_step);
        idle();
        // A new activity on the same room loads the saved drawing, and with it both the locked
        // flag and the 90 degrees.
        DrawRoomActivity reopened = start();
        assertEquals(90, reopened.drawState.rotation.getDegree(), 0);
        assertTrue(reopened.drawState.rotation.isLocked());
    }

    @Test
    public void savingFromThePhotoWallKeepsTheDrawingAndItsThumbnailAndReopensIt() throws Exception {
        Intent wall = new Intent();
        wall.putExtra("roomBean", room);
        wall.putExtra("customer", customer);
        PhotoWallActivity photoWall = Robolectric.buildActivity(PhotoWallActivity.class, wall).setup().get();
        click(photoWall, R.id.fl_draw_room);
        // The photo wall's draw button starts DrawRoomActivity; its intent is reused below so the
        // screen receives exactly the extras that the photo wall sends.
        Intent started = shadowOf(photoWall).getNextStartedActivity();
        assertEquals(DrawRoomActivity.class.getName(), started.getComponent().getClassName());

        DrawRoomActivity activity = start(started);
        stroke(activity, 100, 100, 700, 100);
        stroke(activity, 700, 100, 700, 900);
        stroke(activity, 700, 900, 100, 900);
        stroke(activity, 100, 900, 100, 100);
        click(activity, R.id.next_step);
        idle();
        operation(activity, 1);
        pick(2);
        tap(activity, 3500, 3900);
        // goback saves the drawing, finishes the screen with RESULT_OK and the result hasNew, and
        // adds the image to the room's photos.
        click(activity, R.id.goback);
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("hasNew", shadowOf(activity).getResultIntent().getStringExtra("result"));
        String xtd = new File(StoragePaths.getRoomDir("c1", false), "r1/r1.xtd").getPath();
        // inJustDecodeBounds reads only the image sizes, and the same options object is reused for
        // both files.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(xtd + ".jpg", size);
        // The 1200 × 1600 image and the 210 × 280 thumbnail both keep the 3:4 ratio of the 3000 ×
        // 4000 room.
        assertEquals(1200, size.outWidth);
        assertEquals(1600, size.outHeight);
        BitmapFactory.decodeFile(xtd + ".thumb", size);
        assertEquals(210, size.outWidth);
        assertEquals(280, size.outHeight);
        assertTrue(new PhotoDao("c1", false).getPhotoPaths(room).contains(xtd + ".jpg"));

        // Reopening starts in work mode 1 with the four walls and the one door that were saved.
        DrawRoomActivity reopened = start(started);
        assertEquals(1, reopened.drawState.m_nWorkMode);
        assertEquals(4, reopened.drawState.m_lstWall.size());
        assertEquals(1, reopened.drawState.m_lstDWin.size());
        assertNotNull(reopened.drawState.m_pCurRoom);
    }

    @Test
    public void aPhotoPickedForATappedWallIsPinnedToIt() throws Exception {
        DrawRoomActivity activity = furnishRoom();
        tap(activity, 2000, 5900);
        // At the furniture stage this button, once a wall is tapped, opens the photo picker
        // instead of changing the plan.
        click(activity, R.id.btn_delete_wall);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.renlalio.cloudlibrary.activity.SelectPhotoActivity", picker.getComponent().getClassName());

        Intent picked = new Intent();
        picked.putExtra("InfoFile", "/photos/p1.jpg");
        picked.putExtra("InfoType", 1);
        // The result gives the photo path as InfoFile and its InfoType; the screen pins it to the
        // wall that was tapped.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
        idle();

        GMWall top = wallAt(activity, 2000, 5900);
        assertEquals(1, top.m_lstInfo.size());
        assertEquals("/photos/p1.jpg", top.m_lstInfo.get(0).m_sInfo);
    }
}
