package com.renlalio.cloudlibrary.businessutil.bluetooth.ildm30;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.norribex.client.Meterbox.Protocal.ProtocaliLDM;
import com.renlalio.cloudlibrary.businessutil.bluetooth.BluetoothLeService;

/**
 * Parses notifications from the data characteristic into 25-byte packets and broadcasts one
 * reading per complete packet.
 */
public class ILDM30BluetoothLeService extends BluetoothLeService {

    public static String dataCharacteristicUuid = "0000fff2-0000-1000-8000-00805f9b34fb";

    @Override
    public String getCharacteristicUuid() {
        return dataCharacteristicUuid;
    }

    @Override
    public void handleNotification(BluetoothGattCharacteristic characteristic, String address) {
        String data = null;
        final Intent intent = new Intent("com.yf.bluetooth.le.ACTION_DATA_AVAILABLE");
        final byte[] b = characteristic.getValue();
        // collect bytes once a packet start marker (0xD5) has been seen
        int consumed = 0;
        for (byte aB : b) {
            if (receiveBuffer.size() == 25) {
                break;
            }
            consumed++;
            // Bytes before a 0xD5 are dropped; once the buffer starts with 0xD5 every byte is
            // kept, including later 0xD5 bytes.
            if ((byte) 0xD5 == aB || ((receiveBuffer.size() > 0) && (receiveBuffer.get(0).byteValue() == (byte) 0xD5))) {
                receiveBuffer.add(aB);
            }
        }
        // a complete packet is 25 bytes, starting with 0xD5 and ending with 0x0D
        if (receiveBuffer.size() > 0 && receiveBuffer.get(0).byteValue() == (byte)0xD5 && receiveBuffer.get(receiveBuffer.size() - 1).byteValue() == (byte)0x0D
                && receiveBuffer.size() == 25) {
            byte[] block = new byte[receiveBuffer.size()];
            for (int j = 0; j < block.length; j++) {
                block[j] = receiveBuffer.get(j);
            }
            // Cleared before parsing so the next packet starts empty even if parsing throws.
            receiveBuffer.clear();
            data = new ProtocaliLDM().releasePacket(block).getStrDataline4();
            if (data.length() > 0) {
                // Drops the last character of the line text before reading it as a number.
                data=data.substring(0, data.length() - 1);
                try {
                    // Scales by 1000 and rounds half up for positive values, e.g. "1.2345" gives
                    // 1234.5 + 0.5 = 1235.
                    data = "" + (int) (Float.parseFloat(data) * 1000 + 0.5);
                } catch (NumberFormatException e) {
                    // not a number: the raw text is sent as it is
                }
                intent.putExtra("com.yf.bluetooth.le.EXTRA_DATA", data);
                intent.putExtra("com.yf.bluetooth.le.EXTRA_BYTE_DATA", block);
                intent.putExtra("com.yf.bluetooth.le.EXTRA_ADDRESS", address);
                sendBroadcast(intent);
            }
        } else {
            // A full buffer that is no packet is discarded so a missed end marker cannot block
            // later packets.
            if (receiveBuffer.size() >= 25) {
                receiveBuffer.clear();
            }
        }
        // bytes after a complete packet belong to the next packet
        for (int k = consumed; k < b.length; k++) {
            if ((byte) 0xD5 == b[k] || ((receiveBuffer.size() > 0) && (receiveBuffer.get(0).byteValue() == (byte) 0xD5))) {
                receiveBuffer.add(b[k]);
            }
        }
    }
}
