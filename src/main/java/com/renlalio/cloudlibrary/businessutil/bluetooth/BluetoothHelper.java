/*
 * Keeps one process-wide laser-meter link in static fields: the screen's handler, the bound
 * BluetoothLeService, the chosen address, and flags for binding, receiver registration, scanning
 * and connection. A scan feeds each device found through onDeviceFound on the main thread, either
 * into the pick list or straight into connect. connect registers the broadcast receiver and binds
 * the iLDM-30 or Mileseey service, whose ServiceConnection then asks that service to connect. The
 * receiver turns GATT broadcasts into state changes, a saved address, notifications and handler
 * messages. disconnect undoes scanning, binding and registration, and runs before each new
 * connect.
 */
package com.renlalio.cloudlibrary.businessutil.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.norribex.client.Meterbox.Protocal.MeterMode;
import com.norribex.client.Meterbox.Protocal.ProtocaliLDM;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlibrary.ActivityStack;
import com.renlalio.cloudlibrary.YfApplication;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.cloudlibrary.businessutil.bluetooth.ildm30.ILDM30BluetoothLeService;
import com.renlalio.cloudlibrary.businessutil.bluetooth.mileseey.MileseeyBluetoothLeService;
import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The laser meter link of the measuring screens: scans for meters (iLDM-30 and Mileseey D8),
 * connects to the one picked (or, when asked, to the one used last), and hands each reading to the
 * screen's handler as message 7 (obj: the value as text); message 8 tells that the meter went away.
 */
public class BluetoothHelper {

	public static final int MSG_DATA = 7;
	public static final int MSG_DISCONNECTED = 8;

	/**
	 * Scan length in milliseconds; scanTimeout stops the scan after 10 000 ms.
	 */
	private static final long SCAN_PERIOD = 10000;

	/**
	 * Replaced by each start or showDeviceList and cleared by release; while it is null, readings
	 * and the lost-link message are dropped.
	 */
	private static Handler handler;
	private static BluetoothLeService service;
	private static String deviceAddress;
	private static String deviceName;
	/**
	 * Set only by the GATT-connected broadcast and cleared by disconnect; while it is true, start
	 * only swaps the handler.
	 */
	private static boolean connected;
	/**
	 * bound and receiverRegistered record what disconnect must undo, so unbinding and
	 * unregistering each happen at most once.
	 */
	private static boolean bound;
	private static boolean receiverRegistered;
	private static boolean scanning;
	/**
	 * Once the user refuses to switch Bluetooth on, automatic attempts stop asking until startScan
	 * or a list request clears this.
	 */
	private static boolean enableRefused;
	private static boolean autoConnect;
	private static AlertDialog deviceDialog;
	/**
	 * Row i of the pick dialog is devices[i], because onDeviceFound adds to both in the same call
	 * and the dialog is built right after the list is cleared. No address appears twice.
	 */
	private static final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private static ArrayAdapter<String> deviceNames;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Each result is posted to the main thread, so devices and the list adapter are
			// changed only there.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onDeviceFound(device);
				}
			});
		}
	};

	private static final Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			stopScan();
		}
	};

	private static final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = (BluetoothLeService) ((BluetoothLeService.LocalBinder) binder).getService();
			// Uses the deviceAddress that connect stored before binding. A failed initialize or
			// connect only shows a toast.
			if (!service.initialize() || !service.connect(deviceAddress)) {
				toast(R.string.common_bluetooth_connect_fail);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	private static final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Actions in turn: connected sets the flag; disconnected tears everything down and
			// sends message 8; services-discovered saves the address and turns notifications on;
			// data is sent on or shown as an error.
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				connected = true;
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
				disconnect();
				toast(R.string.common_bluetooth_disconnected);
				if (handler != null) {
					handler.sendEmptyMessage(MSG_DISCONNECTED);
				}
			} else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				// The address is remembered for auto-connect only once services are discovered, so
				// a meter that never gets that far is not saved.
				PreferenceManager.getInstance().putString("KEY_SAVE_DEVICE", deviceAddress);
				toast(R.string.common_bluetooth_connected);
				enableNotification();
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
				// Only text that DrawUtil.stringIsNumeric accepts reaches the handler, as the obj
				// of message 7. Text starting with "error" becomes a toast, and anything else is
				// dropped.
				if (handler != null && DrawUtil.stringIsNumeric(data)) {
					handler.obtainMessage(MSG_DATA, data).sendToTarget();
				} else if (data != null && data.startsWith("error")) {
					toast(R.string.common_bluetooth_measure_error);
				}
			}
		}
	};

	/**
	 * Connects to the meter used last when it is found, else lets the user pick one.
	 */
	public static void start(Handler handler, int requestCode) {
		if (connected) {
			BluetoothHelper.handler = handler;
			return;
		}
		String saved = PreferenceManager.getInstance().getString("KEY_SAVE_DEVICE", "");
		// Any saved address switches on auto-connect; with none saved, the user picks from a list.
		showDeviceList(handler, saved.length() > 0, requestCode);
	}

	public static void startScan(Handler handler, int requestCode) {
		// Clearing the refusal first lets this call ask again to switch Bluetooth on.
		enableRefused = false;
		start(handler, requestCode);
	}

	/**
	 * Scans for meters, asking first to switch Bluetooth on (answered with the request code). With
	 * autoConnect the meter used last is connected as soon as it is seen; otherwise the meters found
	 * are listed to pick from.
	 */
	public static void showDeviceList(Handler handler, boolean autoConnect, int requestCode) {
		BluetoothHelper.handler = handler;
		BluetoothHelper.autoConnect = autoConnect;
		// A list asked for again may ask again to switch Bluetooth on.
		if (!autoConnect) {
			enableRefused = false;
		}
		// Without a current activity, neither the enable request nor the dialog can be shown; the
		// scan below still runs when Bluetooth is on.
		Activity activity = ActivityStack.getInstance().getCurrentActivity();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			toast(R.string.common_bluetooth_unavailable);
			return;
		}
		if (!adapter.isEnabled()) {
			if (!enableRefused && activity != null) {
				// The answer arrives in the activity's onActivityResult under requestCode. Nothing
				// scans until showDeviceList runs again.
				activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
			}
			return;
		}
		enableRefused = false;
		// Cleared on each call so that dialog rows and list indexes start together.
		devices.clear();
		if (!autoConnect && activity != null) {
			deviceNames = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
			deviceDialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.common_bluetooth_devices)
					.setAdapter(deviceNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the tapped row, and it indexes devices in the same order.
							connect(devices.get(which));
						}
					})
					.setNegativeButton(R.string.common_cancel, null)
					.show();
		}
		if (!scanning) {
			// scanning holds startLeScan's result, so a scan that failed to start is tried again
			// on the next call. A scan already running is neither restarted nor given more time.
			scanning = adapter.startLeScan(scanCallback);
			mainHandler.postDelayed(scanTimeout, SCAN_PERIOD);
		}
	}

	public static void stopScan() {
		// May be called when no scan runs; it then only removes any pending timeout and clears the
		// flag.
		mainHandler.removeCallbacks(scanTimeout);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (scanning && adapter != null) {
			adapter.stopLeScan(scanCallback);
		}
		scanning = false;
	}

	public static void disconnect() {
		// The handler, the dialog and the stored address are kept, so release is needed to drop
		// the handler and close the dialog.
		stopScan();
		Context context = YfApplication.getInstance();
		if (bound) {
			// Unbinding and unregistering use the application context, as connect did when binding
			// and registering.
			context.unbindService(connection);
			bound = false;
		}
		if (receiverRegistered) {
			context.unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		service = null;
		connected = false;
	}

	public static void close() {
		disconnect();
	}

	/**
	 * The user would not switch Bluetooth on: no more asking until a scan is asked for again.
	 */
	public static void onEnableRefused() {
		enableRefused = true;
		// Also ends any scan under way.
		stopScan();
	}

	public static void cancel() {
		onEnableRefused();
	}

	public static void release() {
		disconnect();
		// Closes the pick dialog if it is still open, after the link itself is torn down.
		if (deviceDialog != null && deviceDialog.isShowing()) {
			deviceDialog.dismiss();
		}
		handler = null;
	}

	public static boolean isConnected() {
		return connected;
	}

	/**
	 * Asks the meter for one measurement.
	 */
	public static void trigger() {
		if (service != null) {
			// The same ProtocaliLDM single-mode message is written whichever service class is
			// bound; with no service, nothing is sent.
			service.write(ProtocaliLDM.getSendMsg(MeterMode.Single));
		}
	}

	public static void measure() {
		trigger();
	}

	public static void send(String text) {
		if (service != null && text != null) {
			// getBytes uses the platform default charset.
			service.write(text.getBytes());
		}
	}

	private static void onDeviceFound(BluetoothDevice device) {
		String name = device.getName();
		// Devices whose names match neither meter test are ignored.
		if (!(DrawUtil.stringIsiLDM(name) || DrawUtil.stringIsMileseeyD8(name))) {
			return;
		}
		// A device is reported many times during a scan, so it is kept only once per address.
		for (BluetoothDevice known : devices) {
			if (known.getAddress().equals(device.getAddress())) {
				return;
			}
		}
		devices.add(device);
		// In auto mode only the saved address triggers a connect; other meters are recorded but
		// not shown.
		if (autoConnect) {
			if (device.getAddress().equals(PreferenceManager.getInstance().getString("KEY_SAVE_DEVICE", ""))) {
				connect(device);
			}
		} else if (deviceNames != null) {
			deviceNames.add(name + "\n" + device.getAddress());
		}
	}

	private static void connect(BluetoothDevice device) {
		// Stopping the scan and calling disconnect first ensures at most one bound service and one
		// receiver registration. The address is stored before binding because onServiceConnected
		// reads it.
		stopScan();
		disconnect();
		deviceAddress = device.getAddress();
		deviceName = device.getName();
		Context context = YfApplication.getInstance();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		BusinessUtils.registerReceiver(context, receiver, filter);
		receiverRegistered = true;
		// A name the iLDM test accepts picks the iLDM-30 service; any other name that passed
		// onDeviceFound's filter picks the Mileseey service.
		Class<?> serviceClass = DrawUtil.stringIsiLDM(deviceName) ? ILDM30BluetoothLeService.class
				: MileseeyBluetoothLeService.class;
		// bound keeps bindService's result, so disconnect only unbinds after a bind that
		// succeeded.
		bound = context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
	}

	private static void enableNotification() {
		if (service == null || service.getSupportedGattServices() == null) {
			return;
		}
		for (BluetoothGattService gattService : service.getSupportedGattServices()) {
			for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
				// Every characteristic in every service whose UUID equals the service's
				// getCharacteristicUuid, ignoring case, gets notifications turned on.
				if (characteristic.getUuid().toString().equalsIgnoreCase(service.getCharacteristicUuid())) {
					service.setCharacteristicNotification(characteristic, true);
				}
			}
		}
	}

	private static void toast(int resId) {
		// The application context lets toasts appear without a current activity.
		Context context = YfApplication.getInstance();
		Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
	}
}
