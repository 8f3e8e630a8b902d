/*
 * Feeds raw notification bytes into two meter services' parser, collects the readings they
 * broadcast, and checks how the controller turns such broadcasts into handler messages. Every
 * notification goes through notify, which loads the bytes into one shared characteristic and calls
 * parseAndBroadcastMesureData. It then drains the main looper so the receiver registered in listen
 * appends each EXTRA_DATA string to readings. Readings arrive in notification order, so each test
 * compares the whole list at once.
 */
package com.renlalio.cloudlib.utils.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renlalio.cloudappyf.MainApp;
import com.renlalio.cloudlib.utils.bluetooth.ildm30.ILDM30BluetoothLeService;
import com.renlalio.cloudlib.utils.bluetooth.mileseey.MileseeyBluetoothLeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** How the meters' notifications become readings, and what the controller does with them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class MeterFramesTest {
	/**
	 * Filled only by the receiver registered in listen. JUnit builds a new test object for each
	 * method, so every test starts with an empty list.
	 */
	private final List<String> readings = new ArrayList<String>();
	/**
	 * One characteristic is reused for every notification, and each setValue replaces its bytes.
	 * Any bytes carried from one notification to the next can only be kept by the service itself.
	 */
	private final BluetoothGattCharacteristic value = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);

	@Before
	public void listen() {
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				readings.add(intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
			}
		}, new IntentFilter(BluetoothLeService.ACTION_DATA_AVAILABLE));
	}

	private void notify(BluetoothLeService service, byte... bytes) {
		value.setValue(bytes);
		service.parseAndBroadcastMesureData(value);
		// Broadcast delivery is queued on the main looper; without idling, readings would still be
		// empty when the assertion runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void iLDMBytesBeforeAFrameAndOverlongRunsAreDropped() {
		ILDM30BluetoothLeService service = Robolectric.setupService(ILDM30BluetoothLeService.class);
		// Two loose bytes with no frame around them yield nothing. Because frame(1234) right after
		// them still parses, these bytes are discarded rather than joined to it.
		notify(service, (byte) 0x01, (byte) 0x02);
		notify(service, BlueToothMeterTest.frame(1234));
		// Thirty bytes with the first byte set and the rest zero. The expected list shows that
		// this run yields no reading and that frame(800) after it still parses, so the run is
		// dropped rather than kept open.
		byte[] noEnd = new byte[30];
		noEnd[0] = (byte) 0xD5;
		notify(service, noEnd);
		notify(service, BlueToothMeterTest.frame(800));
		assertEquals(Arrays.asList("1234", "800"), readings);
	}

	@Test
	public void iLDMFramesStreamedAcrossNotificationsAndABlankUnitFrame() {
		ILDM30BluetoothLeService service = Robolectric.setupService(ILDM30BluetoothLeService.class);
		byte[] noUnit = BlueToothMeterTest.frame(500);
		// With byte 7 zeroed this frame yields no reading, which is why the expected list starts
		// at 1000.
		noUnit[7] = 0;
		// Three 25-byte frames are laid end to end and sent in pieces of up to 20 bytes, starting
		// at 0, 20, 40 and 60, so the last piece is 15 bytes. The frame at offsets 25..49 arrives
		// split across the second and third notifications, so the parser must join pieces.
		byte[] stream = new byte[75];
		System.arraycopy(noUnit, 0, stream, 0, 25);
		System.arraycopy(BlueToothMeterTest.frame(1000), 0, stream, 25, 25);
		System.arraycopy(BlueToothMeterTest.frame(2000), 0, stream, 50, 25);
		for (int at = 0; at < stream.length; at += 20) {
			notify(service, Arrays.copyOfRange(stream, at, Math.min(at + 20, stream.length)));
		}
		assertEquals(Arrays.asList("1000", "2000"), readings);
	}

	@Test
	public void mileseeyPacketsAreALengthOrAnErrorCode() {
		MileseeyBluetoothLeService service = Robolectric.setupService(MileseeyBluetoothLeService.class);
		// Only the assertion fixes what each packet gives: the first yields the plain reading 2345
		// and the second the string error300.
		notify(service, (byte) 0x00, (byte) 0x00, (byte) 0x09, (byte) 0x29);
		notify(service, (byte) 0x65, (byte) 0x72, (byte) 0x01, (byte) 0x2C);
		assertEquals(Arrays.asList("2345", "error300"), readings);
	}

	@Test
	public void theControllerSendsLengthsOnAndErrorsAsMessages() {
		Application app = RuntimeEnvironment.getApplication();
		final List<Message> got = new ArrayList<Message>();
		Handler screen = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a Message after handleMessage returns, so a copy is stored.
				got.add(Message.obtain(msg));
			}
		};
		BlueToothControl control = new BlueToothControl(app, screen);
		control.registerBludeTeethReceiver(app);
		// Four readings go in one at a time, and the looper is drained after each. The first is a
		// length; per the assertions, two of the other three become toast messages and one
		// produces no message.
		for (String reading : new String[] { "2345", "error300", "12-ab", "Over Range" }) {
			app.sendBroadcast(new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE).putExtra(BluetoothLeService.EXTRA_DATA, reading));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// With the handler removed, the reading 100 must not add a fourth message. The size check
		// therefore also proves a null handler is tolerated.
		control.setHandler(null);
		app.sendBroadcast(new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE).putExtra(BluetoothLeService.EXTRA_DATA, "100"));
		shadowOf(Looper.getMainLooper()).idle();
		control.unRegisterBludeTeethReceiver();

		assertEquals(3, got.size());
		assertEquals(BlueToothControl.BLUETEETH_DATA_SEND, got.get(0).what);
		assertEquals("2345", got.get(0).obj);
		assertEquals(BlueToothControl.BLUETEETH_CONNECT_TOAST, got.get(1).what);
		assertEquals(BlueToothControl.BLUETEETH_CONNECT_TOAST, got.get(2).what);
	}
}
