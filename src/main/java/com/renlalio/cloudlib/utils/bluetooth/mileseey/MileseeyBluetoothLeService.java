/*
 * Turns each notification from the measuring characteristic into one text reading and broadcasts
 * it, leaving connection handling to the base service. The first four bytes of the value are read,
 * so the value is expected to hold at least four.
 */
package com.renlalio.cloudlib.utils.bluetooth.mileseey;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.renlalio.cloudlib.utils.bluetooth.BluetoothLeService;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted ona given Bluetooth LE device. 
 */

@SuppressLint("NewApi")
public class MileseeyBluetoothLeService extends BluetoothLeService
{
	/**
	 * Returned by getGetDataUUID, so the base service can pick the characteristic that carries
	 * readings.
	 */
	public static String CLIENT_CHARACTERISTIC_GETDATA = "0000FFB2-0000-1000-8000-00805f9b34fb";
	
	@Override
	public void parseAndBroadcastMesureData(BluetoothGattCharacteristic characteristic)
	{
		
		final Intent intent = new Intent("com.yf.bluetooth.le.ACTION_DATA_AVAILABLE");

		byte[] packageToSend = characteristic.getValue();
		String mReceivedData;

		// When the first two bytes match the error marker, the next two form the code, so bytes 65
		// 72 01 02 give "error258".
		if(packageToSend[0] == 0x65 && packageToSend[1] == 0x72)
		{
			mReceivedData = "error";
			int number = (packageToSend[2] << 8 & 0x0000ff00) | (packageToSend[3] & 0x000000ff);
			mReceivedData += (number+"");
		}else 
		{
			// Otherwise the four bytes are a big-endian signed int, so 00 00 04 D2 gives "1234".
			int num = (packageToSend[0] << 24 & 0xff000000) | (packageToSend[1] << 16 & 0x00ff0000) | (packageToSend[2] << 8 & 0x0000ff00) | (packageToSend[3] & 0x000000ff);
			float f = (float)num;
			
			num = Math.round(f);
			
			mReceivedData = "" + num;
		}	
		
		intent.putExtra("com.yf.bluetooth.le.EXTRA_DATA", mReceivedData);
		sendBroadcast(intent);
	}

	@Override
	public String getGetDataUUID()
	{
		return CLIENT_CHARACTERISTIC_GETDATA;
	}

}
