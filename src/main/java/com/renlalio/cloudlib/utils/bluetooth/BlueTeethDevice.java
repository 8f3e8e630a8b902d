/*
 * Holds one scanned meter's name, address and connection flag. Equality and hash use only the
 * address, so repeated scan results for one device collapse to one entry.
 */
package com.renlalio.cloudlib.utils.bluetooth;

/**
 * 扫描到的蓝牙测距仪
 */
public class BlueTeethDevice {
	private String deviceName;
	private String deviceAddress;
	private boolean connect;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public void setConnect(boolean connect) {
		this.connect = connect;
	}

	/** 同一台设备的多次广播只算一行 */
	@Override
	public boolean equals(Object o) {
		// Name and the connect flag are ignored. An instance without an address equals nothing.
		return o instanceof BlueTeethDevice && deviceAddress != null
				&& deviceAddress.equals(((BlueTeethDevice) o).deviceAddress);
	}

	@Override
	public int hashCode() {
		return deviceAddress == null ? 0 : deviceAddress.hashCode();
	}
}
