/*
 * Bridges a meter-specific subclass to the base Bluetooth LE service. The base class's
 * notification and UUID hooks are routed to two abstract methods that each meter class implements,
 * and the device address given to connect is remembered so every notification is passed on with
 * it. write looks up the same data characteristic on the open GATT connection and sends bytes
 * through it.
 */
package com.renlalio.cloudlibrary.businessutil.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * The GATT service of a laser meter: program B's service, with each meter's class naming its data
 * characteristic and reading its notifications (collected in receiveBuffer), and a way to write to
 * the meter.
 */
public abstract class BluetoothLeService extends com.renlalio.cloudlib.utils.bluetooth.BluetoothLeService {

	/**
	 * Refers to the same list object that the inherited readbytes field holds when this instance
	 * is created, so subclasses read the incoming bytes under this name.
	 */
	protected List<Byte> receiveBuffer = readbytes;
	private String address;

	public abstract String getCharacteristicUuid();

	public abstract void handleNotification(BluetoothGattCharacteristic characteristic, String address);

	@Override
	public boolean connect(String address) {
		// Stored before connecting so that notifications arriving during or after the connection
		// are reported with this address.
		this.address = address;
		return super.connect(address);
	}

	@Override
	public void parseAndBroadcastMesureData(BluetoothGattCharacteristic characteristic) {
		// The base class's notification callback is handed to the subclass together with the
		// address remembered by connect.
		handleNotification(characteristic, address);
	}

	@Override
	public String getGetDataUUID() {
		return getCharacteristicUuid();
	}

	/**
	 * Writes to the meter's data characteristic; false while it is not connected.
	 */
	public boolean write(byte[] value) {
		BluetoothGatt gatt = getBluetoothGatt();
		if (gatt == null) {
			return false;
		}
		// UUID.fromString throws IllegalArgumentException if the subclass returns text that is not
		// a UUID.
		UUID uuid = UUID.fromString(getCharacteristicUuid());
		// The first discovered service that holds the characteristic is used; if services are not
		// yet discovered or none holds it, the result is false.
		for (BluetoothGattService service : gatt.getServices()) {
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
			if (characteristic != null) {
				characteristic.setValue(value);
				return gatt.writeCharacteristic(characteristic);
			}
		}
		return false;
	}
}
