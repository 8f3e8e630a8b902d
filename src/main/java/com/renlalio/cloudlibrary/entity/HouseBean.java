/*
 * Groups a list of RoomBean rooms with a customer id, a version, a creation time and a measurement
 * report string. All fields are public and are also exposed through getters and setters. The class
 * is Serializable with a fixed version.
 */
package com.renlalio.cloudlibrary.entity;

import java.io.Serializable;
import java.util.List;

public class HouseBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public List<RoomBean> roomList;
	public String customer_id;
	public String version;
	public String create_time;

	public String measureReport;

	@Override
	public String toString() {
		// Labels the list as room_list and leaves measureReport out of the text.
		return "Rooms [room_list=" + roomList + ", customer_id=" + customer_id
				+ ", version=" + version + ", create_time=" + create_time + "]";
	}
	
	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public List<RoomBean> getRoomList() {
		return roomList;
	}
	public void setRoomList(List<RoomBean> roomList) {
		this.roomList = roomList;
	}

	public String getMeasureReport() {
		return measureReport;
	}

	public void setMeasureReport(String measureReport) {
		this.measureReport = measureReport;
	}

	public String getCustomer_id() {
		return customer_id;
	}
	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}

}
