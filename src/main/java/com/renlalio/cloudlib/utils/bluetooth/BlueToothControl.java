/*
 * Connects to one Bluetooth LE measuring device and turns what it reports into Handler messages.
 * bindBlueTeethService picks a service class from the device name and binds it; once bound, the
 * service connection asks it to connect to the stored address. The service then announces progress
 * through broadcasts, which the registered receiver handles: on service discovery it enables
 * notifications on the data characteristic, on data it checks and forwards the reading, and on
 * disconnect it tears down the whole link through BlueToothFactory. The current and previous
 * device are stored in YFConfig under KEY_SAVE_DEVICE and KEY_SAVE_LINK.
 */
package com.renlalio.cloudlib.utils.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlibrary.businessutil.YfbdTTS;
import com.renlalio.cloudlib.utils.bluetooth.ildm30.ILDM30BluetoothLeService;
import com.renlalio.cloudlib.utils.bluetooth.mileseey.MileseeyBluetoothLeService;
import com.renlalio.common.YFConfig;

import java.util.List;

public class BlueToothControl {
	private final static String TAG = BlueToothControl.class.getSimpleName();
	/**
	 * Values of Message.what sent to the handler: 7 carries a numeric reading string, 8 signals a
	 * lost connection, 10 carries an error text to show.
	 */
	public static final int BLUETEETH_DATA_SEND = 7;
	public static final int BLUETEETH_CONNECT_OFF = 8;
	public static final int BLUETEETH_CONNECT_TOAST = 10;
	/**
	 * A reading equal to this text, or containing "error", is treated as a failed measurement
	 * rather than data.
	 */
	private String blueErrorStr = "Over Range";//当蓝牙数据大于最大值时，蓝牙返回
	private boolean mConnected = false;
	private Context context;
	private Handler handler;
	private BluetoothLeService mBluetoothLeService;
	private String currentDeviceAddress;
	private String mDeviceName;
	private YfbdTTS yfbdtts;
	
	public BlueToothControl(){
		
	}
	public BlueToothControl(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.yfbdtts = new YfbdTTS(context);
		
	}
	/**
	 * Registers on the application context, so unRegisterBludeTeethReceiver must be called exactly
	 * once to undo it; the factory tracks this with its own flag.
	 */
	public boolean registerBludeTeethReceiver(Context context){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.yf.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.yf.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.yf.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.yf.bluetooth.le.ACTION_DATA_AVAILABLE");
		context.getApplicationContext().registerReceiver(mGattUpdateReceiver, intentFilter);
		return true;
	}
	
	public void unRegisterBludeTeethReceiver(){
		context.getApplicationContext().unregisterReceiver(mGattUpdateReceiver);
	}
	
	/**
	 * Stores the address and name before binding because onServiceConnected reads
	 * currentDeviceAddress later, asynchronously.
	 */
	public boolean bindBlueTeethService(BlueTeethDevice device){
		currentDeviceAddress = device.getDeviceAddress();
		mDeviceName = device.getDeviceName();
		Intent gattServiceIntent;
		if(DrawUtil.stringIsiLDM(device.getDeviceName())){
			gattServiceIntent = new Intent(context.getApplicationContext(), ILDM30BluetoothLeService.class);
		}else if(DrawUtil.stringIsMileseeyD8(device.getDeviceName())){
			gattServiceIntent = new Intent(context.getApplicationContext(), MileseeyBluetoothLeService.class);
		}else{
			gattServiceIntent = new Intent(context.getApplicationContext(), BluetoothLeService.class);
		}
		// Each of the three service classes must hand back a BluetoothLeService.LocalBinder, as
		// onServiceConnected casts to it.
		boolean bBindService = context.getApplicationContext().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		if (bBindService) {
			Toast.makeText(context, context.getString(R.string.BlueToothControl_0), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, context.getString(R.string.BlueToothControl_1), Toast.LENGTH_LONG).show();
		}
		return bBindService;
	}
	
	/**
	 * A null address does nothing; if the service cannot initialize, only a toast is shown and no
	 * connection is attempted.
	 */
	private void connectDivce(String mDeviceAddress) {
		if (mDeviceAddress != null) {  
			if (!mBluetoothLeService.initialize()) {  
				Log.e(TAG, "无法初始化蓝牙");
				Toast.makeText(context, context.getString(R.string.BlueToothControl_2), Toast.LENGTH_LONG).show();
            } else{  
            	Log.e(TAG, "初始化蓝牙成功");
            	mBluetoothLeService.connect(mDeviceAddress); 
            }
		} 
	}
	
	public void unBindBlueTeethService(){
        context.getApplicationContext().
        unbindService(mServiceConnection);
	}
	
	// Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The connection attempt starts here, not in bindBlueTeethService, because the service
            // object is only available once binding completes.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            connectDivce(currentDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };
	
	// Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("action = " + action);
            if ("com.yf.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;
            } else if ("com.yf.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Disconnect also calls BlueToothFactory.disconnectBlueTooth, which unbinds the
                // service, unregisters this receiver and drops the factory's reference to this
                // object.
                StatService.onEvent(context, "3_blueoff", mDeviceName, 1);
                mConnected = false;
                yfbdtts.speak(context.getString(R.string.BlueToothControl_3));
                BlueToothFactory.disconnectBlueTooth(); //断开蓝牙操作
                Toast.makeText(context, context.getString(R.string.BlueToothControl_4), Toast.LENGTH_LONG).show();
                if(handler != null){
                    handler.sendEmptyMessage(BLUETEETH_CONNECT_OFF);
                }
            } else if ("com.yf.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {//GATT服务被查找
                StatService.onEvent(context, "3_blueon", mDeviceName, 1);
                yfbdtts.speak(context.getString(R.string.BlueToothControl_5));
                Toast.makeText(context, context.getString(R.string.BlueToothControl_6), Toast.LENGTH_LONG).show();
                //保存连接上的设备
                saveCurrentDeviceInfo();
                displayGattServices(mBluetoothLeService.getSupportedGattServices());
            } else if ("com.yf.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {//收到数据
                displayData(intent.getStringExtra("com.yf.bluetooth.le.EXTRA_DATA"));
            }
        }
    };
	
	/**
	 * Enables notifications on every characteristic, in any service, whose UUID matches the
	 * service's data UUID, compared ignoring case.
	 */
	@SuppressLint("NewApi")
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;
		// Loops through available GATT Services.
		for (BluetoothGattService gattService : gattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				if(gattCharacteristic.getUuid().toString().equalsIgnoreCase(mBluetoothLeService.getGetDataUUID())){
					/**
					 * 接收蓝牙设备返回的测量数据
					 */
					mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, true);
				}
			}
		}
	}
	
	/**
	 * Without a handler every reading is dropped, including the error toasts. Error text is
	 * checked before the numeric test; readings that are neither and contain "-" are dropped
	 * silently, other ones show a toast.
	 */
	private void displayData(String str) {
		if (handler == null) {
			return;
		}
		if (!DrawUtil.stringIsEmpty(str)) {
			if(str.equals(blueErrorStr) || str.contains("error")){
				Toast.makeText(context, context.getString(R.string.BlueToothControl_7), 3000).show();
				Message msg = new Message();
				msg.what = BLUETEETH_CONNECT_TOAST;
				msg.obj = context.getString(R.string.BlueToothControl_8);
				handler.sendMessage(msg);
			}else if( DrawUtil.stringIsNumeric(str)){
				StatService.onEvent(context, "3_bluedata", mDeviceName, 1);
				Message msg = new Message();
				msg.what = BLUETEETH_DATA_SEND;
				msg.obj = str;
				// sendMessage returns false when the handler's looper is quitting; the reading is
				// then only logged as lost.
				boolean b = handler.sendMessage(msg);
				if (!b) {
					Log.i("send", "send error");
				}
			}else{
				if(!str.contains("-")){
					Toast.makeText(context, context.getString(R.string.BlueToothControl_9), 3000).show();
				}
				
			}
		}
	}
	
	/**
	 * Shifts the saved device into KEY_SAVE_LINK, blanks KEY_SAVE_DEVICE and forgets the current
	 * address and name.
	 */
	public void saveLastDeviceInfo(){
		YFConfig.instance().put("KEY_SAVE_LINK", YFConfig.instance().get("KEY_SAVE_DEVICE", ""));
		YFConfig.instance().put("KEY_SAVE_DEVICE", "");
		currentDeviceAddress = null;
		mDeviceName = null;
	}
	
	public void saveCurrentDeviceInfo(){
		YFConfig.instance().put("KEY_SAVE_LINK", YFConfig.instance().get("KEY_SAVE_DEVICE", ""));
		// Stored as "address/name"; if bindBlueTeethService never ran, this becomes "null/null".
		YFConfig.instance().put("KEY_SAVE_DEVICE", currentDeviceAddress+"/"+mDeviceName);
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public boolean isConnected() {
		return mConnected;
	}

	public String getCurrentDeviceAddress() {
		return currentDeviceAddress;
	}

}
