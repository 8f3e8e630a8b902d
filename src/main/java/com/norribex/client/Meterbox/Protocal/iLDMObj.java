/*
 * Holds the fields of one decoded frame, filled through setters; only the fourth display line has
 * a getter, so the other values cannot be read back through this class.
 */
package com.norribex.client.Meterbox.Protocal;

/**
 * One decoded iLDM frame: the measuring mode, the reference position, the four display lines and
 * the raw value of the last line.
 */
public class iLDMObj {

	/**
	 * Kept as a plain int code, and nothing here ties it to MeterMode's ordinals.
	 */
	private int recMode;
	private int measureLocation;
	private String strDataline1;
	private String strDataline2;
	private String strDataline3;
	private String strDataline4;
	/**
	 * Stored as an int, while the four display lines stay as text.
	 */
	private int CADValue;

	public void setRecMode(int recMode) {
		this.recMode = recMode;
	}

	public void setMeasureLocation(int measureLocation) {
		this.measureLocation = measureLocation;
	}

	public void setStrDataline1(String strDataline1) {
		this.strDataline1 = strDataline1;
	}

	public void setStrDataline2(String strDataline2) {
		this.strDataline2 = strDataline2;
	}

	public void setStrDataline3(String strDataline3) {
		this.strDataline3 = strDataline3;
	}

	public String getStrDataline4() {
		return strDataline4;
	}

	public void setStrDataline4(String strDataline4) {
		this.strDataline4 = strDataline4;
	}

	public void setCADValue(int CADValue) {
		this.CADValue = CADValue;
	}
}
