/*
 * Wraps one GATT connection as a bound service. A client binds, calls initialize and then connect
 * with an address; the callback broadcasts state changes, starts service discovery and turns each
 * read or notified value into an ACTION_DATA_AVAILABLE broadcast. Subclasses override
 * parseAndBroadcastMesureData and getGetDataUUID, collect partial frames in readbytes, and reach
 * the connection through getBluetoothGatt. The connection is closed when clients unbind.
 */
package com.renlalio.cloudlib.utils.bluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server hosted on a given
 * Bluetooth LE device. Meters with their own frame format extend it; it serves the others as it
 * is, sending each notified value as text.
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	/**
	 * Receivers filter on these action strings. Only ACTION_DATA_AVAILABLE carries a value, under
	 * EXTRA_DATA.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.yf.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.yf.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.yf.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.yf.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.yf.bluetooth.le.EXTRA_DATA";
	/**
	 * UUID of the standard Client Characteristic Configuration descriptor; it is written to turn a
	 * characteristic's notifications on or off.
	 */
	public final static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;

	/** 已收到但尚未组成完整数据帧的字节 */
	protected List<Byte> readbytes = new ArrayList<Byte>();

	/**
	 * Receives events for the connection that connect opened and reports them only as broadcasts.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				// Discovery starts as soon as the link is up. ACTION_GATT_SERVICES_DISCOVERED
				// follows only if it succeeds.
				mBluetoothGatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
			} else {
				// A failed discovery is only logged, and no broadcast is sent.
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Only successful reads are passed on; onCharacteristicChanged always passes the
				// value on.
				parseAndBroadcastMesureData(characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			parseAndBroadcastMesureData(characteristic);
		}
	};

	/** 把测量值作为文字广播出去 */
	public void parseAndBroadcastMesureData(BluetoothGattCharacteristic characteristic) {
		byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			// The bytes are decoded with the platform default charset and trimmed, so " 1.234\r\n"
			// arrives as "1.234". A null or empty value sends nothing.
			intent.putExtra(EXTRA_DATA, new String(data).trim());
			sendBroadcast(intent);
		}
	}

	/** 返回测量数据所在特征值的 UUID；通用服务不认识任何特征值 */
	public String getGetDataUUID() {
		return null;
	}

	public class LocalBinder extends Binder {
		/**
		 * Lets a client in the same process call the service directly once bound.
		 */
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Runs when all clients have unbound, so the GATT connection does not outlive them.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Must succeed before connect. The manager is fetched once and the adapter on every call, and
	 * the result is false when the device has no Bluetooth.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// The address must be a well-formed hardware address such as 00:11:22:33:44:55; otherwise
		// getRemoteDevice throws IllegalArgumentException.
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			return false;
		}
		if (mBluetoothGatt != null) {
			// Closes any earlier connection first, so only one stays open, and drops the partial
			// frame bytes it left behind.
			mBluetoothGatt.close();
		}
		readbytes.clear();
		// With autoConnect false, the connection is attempted directly; the outcome arrives in
		// onConnectionStateChange.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return true;
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			// Once the field is null, setCharacteristicNotification does nothing and
			// getSupportedGattServices returns null until connect runs again.
			mBluetoothGatt = null;
		}
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			return;
		}
		// This only routes notifications to the callback locally; the device starts sending them
		// after the descriptor write below. A characteristic without that descriptor is enabled
		// locally only.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			// The write is asynchronous, and its result is not awaited.
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	protected BluetoothGatt getBluetoothGatt() {
		return mBluetoothGatt;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			return null;
		}
		// The list is filled only after discovery has succeeded.
		return mBluetoothGatt.getServices();
	}
}
