/*
 * One room of a HouseBean, with id, name, type, style, creator, update time, a status string and a
 * list of RoomResourceBean blocks. Most fields are public and also exposed through getters and
 * setters. room_status is private and starts as "0", and isDelete interprets it.
 */
package com.renlalio.cloudlibrary.entity;

import java.io.Serializable;
import java.util.List;

public class RoomBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String room_id;// 编号
	public String room_name;// 空间名称
	public String room_type;// 空间类型
	public String room_style;// 空间风格
	public String created_by;// 创建者
	public String update_time;// 更新时间
	private String room_status = "0";// 1：已删除；0：未删除
	public List<RoomResourceBean> resource;// 空间块

	public RoomBean() {
	}

	/**
	 * Parameter order is id, name, style, type, while the fields are declared type before style,
	 * so callers must pass the style third and the type fourth.
	 */
	public RoomBean(String room_id, String room_name, String room_style, String room_type) {
		super();
		this.room_id = room_id;
		this.room_name = room_name;
		this.room_type = room_type;
		this.room_style = room_style;
	}

	@Override
	public String toString() {
		// Labels the object NRoom and includes room_status and the resource list.
		return "NRoom [room_id=" + room_id + ", room_name=" + room_name
				+ ", room_type=" + room_type + ", room_style=" + room_style
				+ ", created_by=" + created_by + ", update_time=" + update_time
				+ ", room_status=" + room_status + ", resource=" + resource
				+ "]";
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public String getRoom_type() {
		return room_type;
	}

	public void setRoom_type(String room_type) {
		this.room_type = room_type;
	}

	public String getRoom_style() {
		return room_style;
	}

	public void setRoom_style(String room_style) {
		this.room_style = room_style;
	}

	public String getCreated_by() {
		return created_by;
	}

	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getRoom_status() {
		return room_status;
	}

	public void setRoom_status(String room_status) {
		this.room_status = room_status;
	}

	public List<RoomResourceBean> getResource() {
		return resource;
	}

	public void setResource(List<RoomResourceBean> resource) {
		this.resource = resource;
	}
	/**
	 * Only the exact string "1" counts as deleted. "0", null (after setRoom_status(null)) or " 1"
	 * all give false.
	 */
	public boolean isDelete() {
		return "1".equals(room_status);
	}

}
