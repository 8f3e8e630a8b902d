/*
 * Scans for Bluetooth LE devices whose names pass the DrawUtil model checks, collects them in a
 * list adapter and hands the chosen one to an OnDeviceSelectCallback. scanLeDevice starts the scan
 * in one of two modes. Manual mode opens a device-list dialog and stops scanning after
 * SCAN_PERIOD. Auto mode waits AUTO_SCAN_PERIOD, then picks the device saved under KEY_SAVE_LINK,
 * rescans if nothing was found, or falls back to the dialog. Timeouts and retries run as runnables
 * on the supplied Handler, which stopScanLeDevice cancels, with mScanning keeping a second stop
 * from touching the adapter. The context must be an Activity, since scan results are moved to its
 * UI thread and the enable-Bluetooth request is started from it.
 */
package com.renlalio.cloudlib.utils.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;

/**
 * 扫描蓝牙相关
 */
public class BlueToothScan {
    /**
     * Written only by isBluetoothAvailable, which fills these static flags as it checks the SDK
     * and configuration switches; they are shared by every instance.
     */
    private static boolean isSDKVersion_4_3 = false;
    private static boolean hasBlueToothFunction = false;
    private static boolean isCejuVersion = false;
    /**
     * Starts true and is only ever set to false, when the package manager reports no BLE feature.
     */
    private static boolean iSsupportBLE = true;

    /**
     * Copied from the scanLeDevice argument just before the scan starts, so the scan callback
     * knows whether a dialog is showing the list.
     */
    private boolean autoConnect = false;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Runs on a Bluetooth callback thread, so each result is posted to the Activity's UI thread
     * before the adapter's list is touched. Results whose names fail both DrawUtil checks are
     * dropped. In auto mode no dialog exists yet, so the list is not refreshed; it is read when
     * blueListDialog later attaches the adapter.
     */
    @SuppressLint("NewApi")
    private LeScanCallback mLeScanCallback =
            new LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String name = device.getName();
                            if (DrawUtil.stringIsiLDM(name) || DrawUtil.stringIsMileseeyD8(name)) {
                                BlueTeethDevice teethDevice = new BlueTeethDevice();
                                teethDevice.setConnect(false);
                                teethDevice.setDeviceAddress(device.getAddress());
                                teethDevice.setDeviceName(device.getName());
                                // addDevice skips a device the list already holds as judged by
                                // BlueTeethDevice.equals, so repeated advertisements from one
                                // device may be absorbed.
                                mLeDeviceListAdapter.addDevice(teethDevice);
                                if (!autoConnect) {
                                    mLeDeviceListAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            };

    private LeDeviceListAdapter mLeDeviceListAdapter;
    private boolean mScanning = false;

    private Context context = null;
    private Handler handler = null;

    /**
     * Both periods are in milliseconds: 10 s for a manual scan, 5 s before auto mode judges its
     * results.
     */
    private final long SCAN_PERIOD = 10000;
    private final int AUTO_SCAN_PERIOD = 5000;

    private ProgressBar blue_progress;

    private OnDeviceSelectCallback onDeviceSelectCallback;

    /**
     * Manual-mode timeout: after SCAN_PERIOD it hides the dialog's spinner and stops scanning,
     * leaving the dialog open with whatever was found.
     */
    private Runnable scanThread = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            if (blue_progress != null) {
                blue_progress.setVisibility(View.INVISIBLE);
            }
            stopScanLeDevice();
        }
    };

    /**
     * Auto-mode decision step, run AUTO_SCAN_PERIOD after the scan starts. The scan is stopped
     * first so the list no longer changes while it is searched.
     */
    private Runnable autoScanThread = new Runnable() {

        @SuppressLint("NewApi")
        public void run() {
            stopScanLeDevice();
            // The saved link has the form address/name; everything from the last slash on is cut,
            // so "AA:BB:CC:DD:EE:FF/D8" becomes "AA:BB:CC:DD:EE:FF".
            String strSavedDeviceAddressOld = YFConfig.instance().get("KEY_SAVE_LINK", "");
            if (strSavedDeviceAddressOld != null && !"".equals(strSavedDeviceAddressOld) && strSavedDeviceAddressOld.contains("/")) {
                strSavedDeviceAddressOld = strSavedDeviceAddressOld.substring(0, strSavedDeviceAddressOld.lastIndexOf("/"));
            }
            // Nothing found: another auto scan starts, which clears the list and posts this
            // runnable again, so the cycle repeats every 5 s until a device appears or
            // stopScanLeDevice is called.
            if (mLeDeviceListAdapter.getCount() == 0) {
                scanLeDevice(true);
            } else {
                if (strSavedDeviceAddressOld != null && !strSavedDeviceAddressOld.equals("")) {
                    for (int i = 0; i < mLeDeviceListAdapter.getCount(); i++) {
                        BlueTeethDevice date = (BlueTeethDevice) mLeDeviceListAdapter.getItem(i);
                        if (date.getDeviceAddress().equals(strSavedDeviceAddressOld)) {
                            // onDeviceSelectCallback is called without a null check, so it must be
                            // set before an auto scan is started.
                            onDeviceSelectCallback.onDeviceSelect(date);
                            return;
                        }
                    }
                }
                // Devices were found but none matches the saved address, so the user picks from
                // the dialog; scanning has already stopped, so the dialog's spinner is hidden at
                // once.
                blueListDialog();
                if (blue_progress != null) {
                    blue_progress.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * The adapter is created here and kept for the object's life; each scan only clears and
     * refills it.
     */
    public BlueToothScan(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        mLeDeviceListAdapter = new LeDeviceListAdapter(context);
    }

    /**
     * Retries an auto-connect scan while no Bluetooth adapter is available; stopScanLeDevice
     * removes it.
     */
    private Runnable retryScanThread = new Runnable() {
        @Override
        public void run() {
            scanLeDevice(true);
        }
    };

    /**
     * The parameter shadows the autoConnect field. If Bluetooth is off, the system enable request
     * is started with REQUEST_ENABLE_BT and no scan begins, so the caller must call this again
     * once Bluetooth is on.
     */
    @SuppressLint("NewApi")
    public void scanLeDevice(boolean autoConnect) {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(context, context.getString(R.string.BlueToothScan_0), Toast.LENGTH_SHORT).show();
            // With no adapter and autoConnect set, a retry is posted to the handler every 2 s for
            // as long as the adapter stays null.
            if (autoConnect) {
                handler.removeCallbacks(retryScanThread);
                handler.postDelayed(retryScanThread, 2000);
            }
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) context).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return;
        }

        // mScanning is set before the list is cleared and the timers posted, so a dismiss or stop
        // during this setup still stops the adapter.
        mScanning = true;
        mLeDeviceListAdapter.clear();
        if (autoConnect) {
            handler.postDelayed(autoScanThread, AUTO_SCAN_PERIOD);
        } else {
            handler.postDelayed(scanThread, SCAN_PERIOD);
            // The dialog is built after clear, so the saved device it inserts into the list
            // survives the reset.
            blueListDialog();
        }
        this.autoConnect = autoConnect;
        // Started last, after autoConnect is stored, so the first results already see the current
        // mode.
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * Returns true only when all four checks pass in order: BLE hardware feature,
     * Global.getSDKVersionToPass, the BLUE_TOOTH switch, then the CUSTOMER_BLUE switch. The first
     * failing check shows its own toast when isShowMessage is set and returns false; later checks
     * are skipped.
     */
    @SuppressLint("NewApi")
    public static boolean isBluetoothAvailable(Context context, boolean isShowMessage) {
        final boolean hasBLE = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!hasBLE) {
            iSsupportBLE = false;
            if (isShowMessage) {
                Toast.makeText(context, context.getString(R.string.BlueToothScan_1), Toast.LENGTH_SHORT).show();
            }
        } else {
            isSDKVersion_4_3 = Global.getSDKVersionToPass();
            hasBlueToothFunction = YFConfig.instance().getBoolean("BLUE_TOOTH", false);
            isCejuVersion = YFConfig.instance().getBoolean("CUSTOMER_BLUE", false);
            if (!isSDKVersion_4_3) {
                if (isShowMessage) {
                    Toast.makeText(context, context.getString(R.string.BlueToothScan_2), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!hasBlueToothFunction) {
                    if (isShowMessage) {
                        Toast.makeText(context, context.getString(R.string.BlueToothScan_3), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!isCejuVersion) {
                        if (isShowMessage) {
                            Toast.makeText(context, context.getString(R.string.BlueToothScan_4), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Backs the dialog's ListView with the scanned devices; the item id is simply the position.
     */
    private class LeDeviceListAdapter extends BaseAdapter {
        private ArrayList<BlueTeethDevice> mLeDevices;
        private LayoutInflater mInflator;

        public LeDeviceListAdapter(Context context) {
            super();
            mLeDevices = new ArrayList<BlueTeethDevice>();
            mInflator = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return this.mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return this.mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void clear() {
            mLeDevices.clear();
        }

        public void addDevice(BlueTeethDevice bluetoothDevice) {
            if (!mLeDevices.contains(bluetoothDevice)) {
                mLeDevices.add(bluetoothDevice);
            }
        }

        /**
         * Reuses recycled rows through the ViewHolder in the view tag. Name and address are
         * written only when the device has a non-empty name.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            YFConfig config = YFConfig.instance();
            if (view == null) {
                view = mInflator.inflate(R.layout.listitem_device, null);
                holder = new ViewHolder();
                holder.deviceAddress = (TextView) view.findViewById(R.id.device_address);
                holder.deviceName = (TextView) view.findViewById(R.id.device_name);
                holder.connected = (TextView) view.findViewById(R.id.isConnect);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            BlueTeethDevice mBlueTeethDevice = mLeDevices.get(i);
            final String deviceName = mBlueTeethDevice.getDeviceName();
            if (deviceName != null && deviceName.length() > 0) {
                holder.deviceName.setText(deviceName);
                holder.deviceAddress.setText(mBlueTeethDevice.getDeviceAddress());
            }
            // Both saved values have the form address/name. A row whose address matches
            // KEY_SAVE_DEVICE while BlueToothFactory reports a live connection gets the
            // BlueToothScan_5 label; otherwise a match on KEY_SAVE_LINK gets BlueToothScan_6, and
            // any other row hides the label.
            String strSavedDeviceAddress = config.get("KEY_SAVE_DEVICE", "");
            String strSavedDeviceLink = config.get("KEY_SAVE_LINK", "");
            if (!strSavedDeviceAddress.equals("") && strSavedDeviceAddress.contains("/") &&
                    strSavedDeviceAddress.substring(0, strSavedDeviceAddress.lastIndexOf("/")).
                            equals(mBlueTeethDevice.getDeviceAddress()) &&
                    BlueToothFactory.isBluetoothConnected()) {
                holder.connected.setVisibility(View.VISIBLE);
                holder.connected.setText(context.getString(R.string.BlueToothScan_5));
            } else {
                holder.connected.setVisibility(View.INVISIBLE);
                if (!strSavedDeviceLink.equals("") && strSavedDeviceLink.contains("/") &&
                        strSavedDeviceLink.substring(0, strSavedDeviceLink.lastIndexOf("/")).
                                equals(mBlueTeethDevice.getDeviceAddress())) {
                    holder.connected.setVisibility(View.VISIBLE);
                    holder.connected.setText(context.getString(R.string.BlueToothScan_6));
                }
            }
            return view;
        }

        private class ViewHolder {
            private TextView deviceName;
            private TextView deviceAddress;
            private TextView connected;
        }
    }

    /**
     * Builds and shows a new dialog on each call and stores its spinner in blue_progress, so the
     * timeout runnables hide the spinner of the newest dialog.
     */
    private void blueListDialog() {
        final Dialog blue_dg = new Dialog(context);
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.blue_device_list, null);
        ListView listView = (ListView) view.findViewById(R.id.dialog_device_list);
        blue_progress = (ProgressBar) view.findViewById(R.id.scan_progress);
        blue_progress.setVisibility(View.VISIBLE);
        String curDevice = YFConfig.instance().get("KEY_SAVE_DEVICE", "");
        // Adds the saved device, marked connected, to the list so it can be picked even if it is
        // not advertising. A value such as "AA:BB:CC:DD:EE:FF/iLDM" yields address
        // "AA:BB:CC:DD:EE:FF" and name "iLDM"; values without both ":" and "/" are ignored.
        if (curDevice.contains(":") && curDevice.contains("/")) {
            BlueTeethDevice teethDevice = new BlueTeethDevice();
            teethDevice.setDeviceName(curDevice.substring(curDevice.lastIndexOf("/") + 1));
            teethDevice.setDeviceAddress(curDevice.substring(0, curDevice.lastIndexOf("/")));
            teethDevice.setConnect(true);
            mLeDeviceListAdapter.addDevice(teethDevice);
        }
        listView.setAdapter(mLeDeviceListAdapter);
        blue_dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        blue_dg.setContentView(view);
        blue_dg.setCancelable(true);
        // If show throws, the method returns before the click and dismiss listeners are attached.
        try {
            blue_dg.show();
        } catch (Exception e) {
            return;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the end of the list dismisses the dialog without selecting
                // anything.
                if (mLeDeviceListAdapter == null || mLeDeviceListAdapter.getCount() <= position) {
                    blue_dg.dismiss();
                    return;
                }
                BlueTeethDevice device = (BlueTeethDevice) mLeDeviceListAdapter.getItem(position);
                if (blue_dg != null && blue_dg.isShowing()) {
                    blue_dg.dismiss();
                }
                onDeviceSelectCallback.onDeviceSelect(device);
            }
        });
        // Cancelling or dismissing the dialog stops an active scan, and the stop also removes the
        // pending timeout.
        blue_dg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (mScanning) {
                    stopScanLeDevice();
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public void stopScanLeDevice() {
        // The flag makes this idempotent; both delayed runnables are removed so neither fires
        // after the scan stops. A pending retry for a missing adapter is removed as well.
        if (handler != null) {
            handler.removeCallbacks(retryScanThread);
        }
        if (mScanning) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            handler.removeCallbacks(autoScanThread);
            handler.removeCallbacks(scanThread);

        }
    }

    /**
     * Replace the handler only while no scan or retry is pending, because stopScanLeDevice removes
     * the runnables only from the handler held at that moment.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The new context must also be an Activity, for the same casts in the scan callback and
     * scanLeDevice.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public void setOnDeviceSelectCallback(OnDeviceSelectCallback onDeviceSelectCallback) {
        this.onDeviceSelectCallback = onDeviceSelectCallback;
    }

    /**
     * Request code passed to startActivityForResult when asking the user to turn Bluetooth on; the
     * Activity's result callback receives it.
     */
    public static final int REQUEST_ENABLE_BT = 1;

    /**
     * Called on the UI thread with the chosen or auto-matched device, after the dialog, if any, is
     * dismissed.
     */
    public interface OnDeviceSelectCallback {
        public void onDeviceSelect(BlueTeethDevice device);
    }

}
