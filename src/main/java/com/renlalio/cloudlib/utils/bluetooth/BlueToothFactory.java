/*
 * Holds a single shared scanner and a single device controller in static fields and wires them
 * together. scanBlueTooth creates the scanner, whose device-selected callback creates the
 * controller on first use, registers its receiver and binds it to the chosen device. The
 * isBindService and isRegisterReceiver flags record what was actually done, so disconnectBlueTooth
 * undoes only that. disconnectBlueTooth keeps the scanner for reuse, while stopBlueTooth also
 * drops it so the next start builds a new one.
 */
package com.renlalio.cloudlib.utils.bluetooth;

import android.content.Context;
import android.os.Handler;

public class BlueToothFactory {
	private static BlueToothControl blueToothControl;
	private static BlueToothScan blueToothScan;
	private static boolean isBindService = false;
	private static boolean isRegisterReceiver = false;
	
	/**
	 * An existing scanner is reused with the new context and handler; otherwise the callback is
	 * set before the first scan, so a selection made during that scan reaches it.
	 */
	public static void scanBlueTooth(final Context context,final Handler handler, boolean scanDevice){
		if(blueToothScan != null){
			blueToothScan.setContext(context);
			blueToothScan.setHandler(handler);
			blueToothScan.scanLeDevice(scanDevice);
		}else{
			if(BlueToothScan.isBluetoothAvailable(context, !scanDevice)){
				blueToothScan = new BlueToothScan(context,handler);
				blueToothScan.setOnDeviceSelectCallback(new BlueToothScan.OnDeviceSelectCallback() {
					
					@Override
					public void onDeviceSelect(BlueTeethDevice device) {
						if(blueToothControl != null){
							blueToothControl.setContext(blueToothScan.getContext());
							blueToothControl.setHandler(blueToothScan.getHandler());
							// The old binding is undone only when switching to a different
							// address; the controller then takes the new device's address in
							// bindBlueTeethService.
							if(blueToothControl.getCurrentDeviceAddress() != null && !device.getDeviceAddress().equals(blueToothControl.getCurrentDeviceAddress())){
								if(isBindService){
									blueToothControl.unBindBlueTeethService();
									isBindService = false;
								}
							}
						}else{
							blueToothControl = new BlueToothControl(blueToothScan.getContext(), blueToothScan.getHandler());
							isRegisterReceiver = blueToothControl.registerBludeTeethReceiver(blueToothScan.getContext());
						}
						
						isBindService = blueToothControl.bindBlueTeethService(device);
					}
				});
				
				blueToothScan.scanLeDevice(scanDevice);
			}
		}
	}
	
	/**
	 * Rescans only while the controller reports no connection; a live connection is kept and just
	 * takes the new context and handler.
	 */
	public static void startBlueTooth(final Context context,final Handler handler) {
		if(blueToothControl != null){
			blueToothControl.setContext(context);
			blueToothControl.setHandler(handler);
			if(!blueToothControl.isConnected()){
				blueToothScan.scanLeDevice(true);
			}
		}else{
			scanBlueTooth(context, handler, true);
		}
	 }
	
	public static void stopBlueTooth(){
		disconnectBlueTooth();
		blueToothScan = null;
		blueToothControl = null;
	}
	
	public static void disconnectBlueTooth(){
		if(blueToothScan != null){
			blueToothScan.stopScanLeDevice();
		}
		
		if(blueToothControl != null){
			blueToothControl.saveLastDeviceInfo();
			
			// The bind flag is cleared even if unbinding throws, so a later disconnect does not
			// try again.
			if(isBindService){
				try {
					blueToothControl.unBindBlueTeethService();
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				isBindService = false;
			}
			
			if(isRegisterReceiver){
				blueToothControl.unRegisterBludeTeethReceiver();
				isRegisterReceiver = false;
			}
			blueToothControl = null;
		}
	}
	
	public static void removeBlueToothControlHandler(){
		if(blueToothControl != null){
			blueToothControl.setHandler(null);
		}
	}
	
	public static void pauseScanLeDevice(){
		if(blueToothScan != null){
			blueToothScan.stopScanLeDevice();
		}
	}
	
	public static boolean isBluetoothConnected(){
		if(blueToothControl != null){
			return blueToothControl.isConnected();
		}else {
			return false;
		}
	}
}
