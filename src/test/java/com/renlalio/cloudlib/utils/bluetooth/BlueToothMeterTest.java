/*
 * Robolectric test of the path from a Bluetooth LE laser meter to a line on a photo. YFConfig
 * flags enable Bluetooth and name the linked meter. A shadowed adapter and a bound
 * ILDM30BluetoothLeService stand in for the platform, and the photo editor opens on a photo whose
 * XML holds one unmeasured line. A scan result, a simulated connection and two characteristic
 * notifications then deliver a length. The test checks that the length becomes that line's label
 * and is saved to the photo's XML. tearDown stops the static Bluetooth factory so no connection
 * carries over into the next test.
 */
package com.renlalio.cloudlib.utils.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.renlalio.cloudappyf.MainApp;
import com.renlalio.cloudlib.ModifyPhotoActivity;
import com.renlalio.cloudlib.ModifyPhotoView;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.RoomFixture;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.bluetooth.ildm30.ILDM30BluetoothLeService;
import com.renlalio.common.YFConfig;

import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class BlueToothMeterTest {

	/**
	 * The same address is saved in KEY_SAVE_LINK as "address/name", so the scan recognises this
	 * device as the linked meter.
	 */
	private static final String METER = "00:11:22:33:44:55";

	@After
	public void tearDown() {
		BlueToothFactory.stopBlueTooth();
	}

	/** A length measured on an iLDM-30 becomes the label of the line that waits for it. */
	@Test
	public void aMeterFramesLengthReachesThePhotoThatAsked() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		RoomFixture.login();
		YFConfig config = YFConfig.instance();
		config.putBoolean("SHOW_HELPDLG_INDIM", false);
		config.putBoolean("SETTING_HIGHQUALITY", true);
		config.putBoolean("BLUE_TOOTH", true);
		config.putBoolean("CUSTOMER_BLUE", true);
		config.put("KEY_SAVE_LINK", METER + "/iLDM-30");
		// LE support and an enabled adapter are both set before anything tries to scan.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		ILDM30BluetoothLeService service = Robolectric.setupService(ILDM30BluetoothLeService.class);
		// Binding to ILDM30BluetoothLeService returns this instance's binder, so the app talks to
		// the service the test created.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, ILDM30BluetoothLeService.class),
				new ComponentName(app, ILDM30BluetoothLeService.class), service.onBind(null));

		String photo = RoomFixture.photo("p0.jpg");
		// The photo's line data lives beside it, with the same path and "xml" in place of "jpg":
		// one "unmark" line from (10,10) to (90,10).
		FileUtil.save2Local("<room><version>2</version><item start_x=\"10\" start_y=\"10\" end_x=\"90\" end_y=\"10\""
				+ " text=\"未测1\" type=\"unmark\"/></room>", photo.replace("jpg", "xml"), false);
		Intent edit = new Intent(app, ModifyPhotoActivity.class).putExtra("filePath", photo)
				.putExtra("cid", RoomFixture.CID).putExtra("roomId", RoomFixture.ROOM).putExtra("operType", 1);
		ActivityController<ModifyPhotoActivity> screen = Robolectric.buildActivity(ModifyPhotoActivity.class, edit).setup();
		ModifyPhotoView view = (ModifyPhotoView) screen.get().findViewById(R.id.modify_photo_view);
		view.currentSelected = 0;

		// the scan finds the meter that was linked last time and connects to it
		BluetoothDevice meter = adapter.getRemoteDevice(METER);
		shadowOf(meter).setName("iLDM-30");
		// The scan result is delivered by hand with an RSSI of −40 and an empty scan record.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter, -40, new byte[0]);
		// Six seconds of main-looper time let any delayed scan stop or connect step run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
		BluetoothGattService gattService = new BluetoothGattService(
				UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(
				UUID.fromString(ILDM30BluetoothLeService.CLIENT_CHARACTERISTIC_GETDATA),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		gattService.addCharacteristic(data);
		// The meter offers one primary service with a notify characteristic for its data, which is
		// what the connected service looks for.
		shadowOf(gatt).addDiscoverableService(gattService);
		shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the connection change and the service discovery have been processed, the factory
		// reports itself as connected.
		assertTrue(BlueToothFactory.isBluetoothConnected());

		// one 25-byte frame, split over two notifications: line 4 reads 2.345 m
		byte[] frame = frame(2345);
		// The first notification carries bytes 0–19 and the second carries bytes 20–24, so the
		// service must join them before it can read the frame.
		data.setValue(java.util.Arrays.copyOfRange(frame, 0, 20));
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
		data.setValue(java.util.Arrays.copyOfRange(frame, 20, 25));
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("2345", view.mPathMap.get(0).label);
		// The new label is written back, and the line's type changes from "unmark" to "dimension".
		assertTrue(FileUtil.getFromLocal(photo.replace("jpg", "xml")).contains("text=\"2345\" type=\"dimension\""));
	}

	/** An iLDM frame: start byte, no error, metres, three empty lines and the length in mm on line 4. */
	public static byte[] frame(int mm) {
		// Byte 0 starts the frame, bytes 8–19 hold three empty lines, bytes 20–23 hold the length
		// and byte 24 ends the frame.
		byte[] f = new byte[25];
		f[0] = (byte) 0xD5;
		f[5] = 1;
		f[7] = 1;
		for (int line = 0; line < 3; line++) {
			f[8 + line * 4] = (byte) 0xEF;
			f[9 + line * 4] = (byte) 0xFF;
			f[10 + line * 4] = (byte) 0xFF;
			f[11 + line * 4] = (byte) 0xFF;
		}
		// The length is big-endian: 2345 is 0x00000929, so bytes 20–23 are 0x00, 0x00, 0x09 and
		// 0x29.
		f[20] = (byte) (mm >> 24);
		f[21] = (byte) (mm >> 16);
		f[22] = (byte) (mm >> 8);
		f[23] = (byte) mm;
		f[24] = 13;
		return f;
	}
}
