/*
 * Turns each notification from the data characteristic into one broadcast with the device address.
 * The first four bytes are read either as an error reply or as a big-endian signed integer, and
 * the result is sent as text.
 */
package com.renlalio.cloudlibrary.businessutil.bluetooth.mileseey;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.renlalio.cloudlibrary.businessutil.bluetooth.BluetoothLeService;

public class MileseeyBluetoothLeService extends BluetoothLeService {

    public static String dataCharacteristicUuid = "0000FFB2-0000-1000-8000-00805f9b34fb";

    @Override
    public String getCharacteristicUuid() {
        return dataCharacteristicUuid;
    }

    @Override
    public void handleNotification(BluetoothGattCharacteristic characteristic, String address) {
        String data = null;
        final Intent intent = new Intent("com.yf.bluetooth.le.ACTION_DATA_AVAILABLE");
        final byte[] b = characteristic.getValue();
        // a reply starting with "er" carries an error code instead of a value
        if (b[0] == 'e' && b[1] == 'r') {
            data="error";
            // Bytes 2 and 3 form a big-endian 16-bit code, so bytes 0x01 and 0x04 give 260 and the
            // text "error260".
            int errorCode=(b[2]<< 8 & 0xFF00)|(b[3] & 0xFF);
            data+=errorCode;
        } else {
            // Masking each shifted byte keeps the sign extension of a lower byte out of the higher
            // bytes; bytes 00 00 01 F4 give 500.
            int value=(b[0]<<24 & 0XFF000000) | (b[1]<<16 & 0X00FF0000)
                    | (b[2]<<8 & 0X0000FF00) | (b[3] & 0X000000FF);
            data="" + Math.round((float)value);
        }
        intent.putExtra("com.yf.bluetooth.le.EXTRA_DATA", data);
        intent.putExtra("com.yf.bluetooth.le.EXTRA_ADDRESS", address);
        sendBroadcast(intent);
    }
}
