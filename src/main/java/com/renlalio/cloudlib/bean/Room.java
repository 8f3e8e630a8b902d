/*
 * Room record whose identity is roomId alone: equals and hashCode ignore name, roomType and
 * typeId.
 */
package com.renlalio.cloudlib.bean;

/**
 * 房间（按房间类型分组保存在房间列表文件中）
 */
public class Room {

	private String roomId;
	private String name;
	private String roomType;
	private String typeId;

	public Room() {
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Room))
			return false;
		Room r = (Room) o;
		// Rooms with the same roomId are equal even when their names or types differ. Two rooms
		// with null ids are equal too, so a set keeps only one room without an id.
		return roomId == null ? r.roomId == null : roomId.equals(r.roomId);
	}

	@Override
	public int hashCode() {
		// Null maps to 0, consistent with equals treating all null ids alike.
		return roomId == null ? 0 : roomId.hashCode();
	}
}
