package com.renlalio.cloudlib.utils.bluetooth.ildm30;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.norribex.client.Meterbox.Protocal.ProtocaliLDM;
import com.norribex.client.Meterbox.Protocal.iLDMObj;
import com.renlalio.cloudlib.utils.bluetooth.BluetoothLeService;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted ona given Bluetooth LE device. 
 */

@SuppressLint("NewApi")
public class ILDM30BluetoothLeService extends BluetoothLeService
{

	/**
	 * UUID of the characteristic this device reports measurements on; returned by getGetDataUUID.
	 */
	public static String CLIENT_CHARACTERISTIC_GETDATA = "0000fff2-0000-1000-8000-00805f9b34fb";
	 
	@Override
	public void parseAndBroadcastMesureData(BluetoothGattCharacteristic characteristic)
	{
		
		final Intent intent = new Intent("com.yf.bluetooth.le.ACTION_DATA_AVAILABLE");
		
		final byte[] data = characteristic.getValue();

		int consumed = 0;
		for(byte b: data)
		{
			if(readbytes.size() == 25)
			{
				break;
			}
			consumed++;
			// The byte is sign-extended before comparing, so a 0xD5 byte equals 0xFFFFFFD5. Bytes
			// are kept only from a 0xD5 start byte on; anything before it is dropped.
			if( b ==  0xFFFFFFD5 ||  (readbytes.size() > 0 && readbytes.get(0) == 0xFFFFFFD5) )
			{
			
				readbytes.add(b);
			}
		}	
		// A frame is complete only at exactly 25 bytes that start with 0xD5 and end with 13. Bytes
		// can arrive across several notifications, so readbytes keeps them between calls.
		if(readbytes.size() > 0 && readbytes.get(0) == 0xFFFFFFD5 && readbytes.get(readbytes.size() - 1) == 13 && readbytes.size() == 25)
			{
				byte[] readbyte = new byte[readbytes.size()];
				for(int i = 0; i < readbyte.length; i++)
				{
					readbyte[i] = readbytes.get(i);
				}
				
				readbytes.clear();
				
				ProtocaliLDM lidm = new ProtocaliLDM();
				iLDMObj ildm = lidm.releasePacket(readbyte);
				
				String sendData = ildm.getStrDataline4();
				// 截取
				if(sendData.length() > 0)
				{
					sendData = sendData.substring(0, sendData.length() - 1);
				}
				
				try
				{
					float dataColMax = Float.parseFloat(sendData);
					
					// Scales by 1000 and rounds half up, e.g. 1.2345 gives 1234.5 + 0.5, which
					// truncates to 1235.
					int aa = (int)(dataColMax * 1000 + 0.5);
					
					// If parsing fails, the trimmed text is broadcast unchanged.
					sendData = aa + "";
				} catch(NumberFormatException e)
				{
					
				}
				
				
				// A frame with a blank line, such as one with no unit, gives no reading.
				if(sendData.length() > 0)
				{
					intent.putExtra("com.yf.bluetooth.le.EXTRA_DATA", sendData);
					sendBroadcast(intent);
				}
			}else 
			{
				// A full buffer that is no frame is emptied to resync on the next start byte.
				if(readbytes.size() >= 25)
				{
					readbytes.clear();
				}
			}
		// Bytes after a complete frame belong to the next one.
		for(int k = consumed; k < data.length; k++)
		{
			if( data[k] ==  0xFFFFFFD5 ||  (readbytes.size() > 0 && readbytes.get(0) == 0xFFFFFFD5) )
			{
				readbytes.add(data[k]);
			}
		}
		
	}

	@Override
	public String getGetDataUUID()
	{
		return CLIENT_CHARACTERISTIC_GETDATA;
	}

}
