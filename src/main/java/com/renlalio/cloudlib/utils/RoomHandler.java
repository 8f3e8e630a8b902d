/*
 * Keeps the rooms of one user and case in memory, grouped by room type, and saves them to and
 * loads them from a file named rooms.ds under a per-case folder. Room type names and their ids
 * come from YFConfig with string-resource defaults, and one extra pair is added when the brand id
 * is "yf". initData builds a single static map that converts a type name to its id and an id back
 * to its name. getInstance must run first with a non-null context, because initData only fills
 * roomTypes when ct is set, and init, getAllRooms and getRoomType all read roomTypes.
 */
package com.renlalio.cloudlib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Room;
import com.renlalio.common.YFConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RoomHandler {

	public static String TAG = RoomHandler.class.getSimpleName();

	/**
	 * Rebuilt on every getInstance call, so save and init always use the folder of the most
	 * recently passed cid.
	 */
	private static String FILE_PATH;

	private static RoomHandler instance = null;
	private static Context ct = null;
	private static String FILE_NAME = "rooms.ds";

	/**
	 * Holds both directions in one map: name to id, then id to name; if a name ever equals an id,
	 * the id-to-name entry written second wins.
	 */
	public static Map<String, String> map;

	public static String[] roomTypes = null;
	private static String[] roomIds = null;

	/**
	 * LinkedHashMap keeps types in insertion order, which after init is the order of roomTypes.
	 */
	private Map<String, List<Room>> maps = new LinkedHashMap<String, List<Room>>();

	private RoomHandler() {
	}

	/**
	 * Returns the existing singleton even for a new context or cid, but still updates ct and
	 * FILE_PATH first; with a null context and no instance yet, it returns null.
	 */
	public static RoomHandler getInstance(Context context, String cid) {
		FILE_PATH = FileUtil.getCuurentUserRoomPath() + "/" + cid;
		ct = context;
		if (null != instance)
			return instance;

		if (context == null) {
			instance = null;
		} else {
			instance = new RoomHandler();
			initData();
		}

		return instance;
	}

	private static boolean initData() {
		boolean ret = false;
		if (null != ct) {
			roomTypes = getRoomArrayName();
			roomIds = getRoomArrayId();
			// The map is only built when both arrays have the same length, since entries are
			// paired by index.
			if (null != roomIds && roomIds.length == roomTypes.length) {
				map = new HashMap<String, String>();

				for (int i = 0; i < roomTypes.length; i++) {
					map.put(roomTypes[i], roomIds[i]);
				}

				for (int i = 0; i < roomTypes.length; i++) {
					map.put(roomIds[i], roomTypes[i]);
				}

				ret = true;
			}
		}
		return ret;
	}

	public static String[] getRoomArrayName() {
		String roomtype_0 = YFConfig.instance().get("room_type_0", "");
		String roomtype_1 = YFConfig.instance().get("room_type_1", Global.globalContext.getString(R.string.RoomHandler_0));
		String roomtype_2 = YFConfig.instance().get("room_type_2", Global.globalContext.getString(R.string.RoomHandler_1));
		String roomtype_3 = YFConfig.instance().get("room_type_3", Global.globalContext.getString(R.string.RoomHandler_2));
		String roomtype_4 = YFConfig.instance().get("room_type_4", Global.globalContext.getString(R.string.RoomHandler_3));
		String roomtype_5 = YFConfig.instance().get("room_type_5", Global.globalContext.getString(R.string.RoomHandler_4));
		String roomtype_6 = YFConfig.instance().get("room_type_6", Global.globalContext.getString(R.string.RoomHandler_5));
		String roomtype_7 = YFConfig.instance().get("room_type_7", Global.globalContext.getString(R.string.RoomHandler_6));
		String[] roomtypes = null;
		// Both this method and getRoomArrayId check the same brand id, so each returns nine
		// entries for "yf" and eight otherwise.
		if (YFConfig.instance().get(Key.BRAND_ID, "").equals("yf")) {
			String roomtype_8 = YFConfig.instance().get("room_type_8", Global.globalContext.getString(R.string.RoomHandler_7));
			roomtypes = new String[] { roomtype_0, roomtype_1, roomtype_2, roomtype_3, roomtype_4, roomtype_5,
					roomtype_6, roomtype_7, roomtype_8 };
		} else {
			roomtypes = new String[] { roomtype_0, roomtype_1, roomtype_2, roomtype_3, roomtype_4, roomtype_5,
					roomtype_6, roomtype_7 };
		}
		return roomtypes;
	}
	
	public static String[] getRoomArrayId() {
		String roomId_0 = YFConfig.instance().get("room_id_0", "65");
		String roomId_1 = YFConfig.instance().get("room_id_1", "66");
		String roomId_2 = YFConfig.instance().get("room_id_2", "67");
		String roomId_3 = YFConfig.instance().get("room_id_3", "68");
		String roomId_4 = YFConfig.instance().get("room_id_4", "69");
		String roomId_5 = YFConfig.instance().get("room_id_5", "70");
		String roomId_6 = YFConfig.instance().get("room_id_6", "71");
		String roomId_7 = YFConfig.instance().get("room_id_7", "73");
		String[] roomIds = null;
		if (YFConfig.instance().get(Key.BRAND_ID, "").equals("yf")) {
			String roomId_8 = YFConfig.instance().get("room_id_8", "72");
			roomIds = new String[] { roomId_0, roomId_1, roomId_2, roomId_3, roomId_4, roomId_5, roomId_6,
					roomId_7, roomId_8 };
		} else {
			roomIds = new String[] { roomId_0, roomId_1, roomId_2, roomId_3, roomId_4, roomId_5, roomId_6, roomId_7 };
		}
		return roomIds;
	}

	/**
	 * Triggers initData lazily; an index at or beyond the array length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getRoomType(int index) {
		if (null == roomTypes)
			initData();
		return roomTypes[index];
	}

	/**
	 * Returns the bare type when that type has no rooms; otherwise starts at "type.count" and
	 * counts up until the name is unused, e.g. two rooms named "Kitchen" and "Kitchen.2" give
	 * "Kitchen.2" taken, then "Kitchen.3".
	 */
	public String getRoomName(String roomtype) {
		List<Room> roo = maps.get(roomtype);
        String roomname = roomtype;
		if (null != roo && roo.size() != 0) {
			int count = roo.size();
			roomname = roomtype + "." + count;
			while (exist(roo, roomname)) {
				count++;
				roomname = roomtype + "." + count;
			}
		}
        return roomname;
	}

	private boolean exist(List<Room> roo, String roomname) {
		boolean b = false;
		for (Room r : roo) {
			if (roomname.equals(r.getName())) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Creates the list for a type on first use, so rooms can be added for types that init did not
	 * load.
	 */
	public void addRoom(String roomtype, Room r) {
		List<Room> roo = maps.get(roomtype);
		if (null == roo) {
			roo = new ArrayList<Room>();
			maps.put(roomtype, roo);
		}
		roo.add(r);
	}

	public static String getRoomIdByType(String type) {
		return map.get(type);
	}

	/**
	 * Returns null, not an empty list, for a type with no entry in maps.
	 */
	public List<Room> getRoomsByType(String roomType) {
		return maps.get(roomType);
	}

	/**
	 * This also empties the shared static name/id map and then rebuilds it through initData.
	 */
	public void clear() {
		maps.clear();
		map.clear();
		initData();
	}

	/**
	 * Replaces the file content with the string form of the current maps under FILE_PATH.
	 */
	public void save() {
		JSONObject jo = new JSONObject();
		jo.put("data", maps);
		jo.get("data").toString();
		FileUtil.save2Local(jo.get("data").toString(), FILE_PATH, FILE_NAME, false);
	}

	/**
	 * An empty or missing file yields one empty list per known type; a non-empty file only adds
	 * entries for types present in it, so other types stay absent.
	 */
	public void init() {
		this.maps.clear();
		String str = FileUtil.getFromLocal(FILE_PATH, FILE_NAME);
		try {
			if (TextUtils.isEmpty(str)) {
				for (int i = 0; i < roomTypes.length; i++) {
					maps.put(roomTypes[i], new ArrayList<Room>());
				}
				return;
			}

			// Each type's value is accepted either as a JSON array or as a string holding one; the
			// strings "[]" and "[null]" both become an empty list.
			org.json.JSONObject root = new org.json.JSONObject(str);
			List<Room> roo = null;
			for (int i = 0; i < roomTypes.length; i++) {
				Object array = null;
				if (root.has(roomTypes[i])) {
					array = root.get(roomTypes[i]);
				}
				if (null != array) {
					if (array instanceof String) {
						if ("[]".equals(array) || "[null]".equals(array)) {
							roo = new ArrayList<Room>();
						} else {
							roo = JSONArray.parseArray((String) array, Room.class);
						}
					} else if (array instanceof org.json.JSONArray) {
						org.json.JSONArray arrayData = (org.json.JSONArray) array;
						roo = JSONArray.parseArray(arrayData.toString(), Room.class);
					}
					maps.put(roomTypes[i], roo);
				}
			}

		} catch (Exception e) {
			// A parse failure is only printed, leaving maps holding just the types read before the
			// failure.
			e.printStackTrace();
		}
	}

	/**
	 * Parses the rooms file under any given folder into a fresh map, using the same rules as init,
	 * without touching the singleton's state.
	 */
	public static Map<String, List<Room>> getAllRooms(String filepath) {
		Map<String, List<Room>> allrooms = new LinkedHashMap<String, List<Room>>();
		String str = FileUtil.getFromLocal(filepath, FILE_NAME);
		try {
			if (TextUtils.isEmpty(str)) {
				for (int i = 0; i < roomTypes.length; i++) {
					allrooms.put(roomTypes[i], new ArrayList<Room>());
				}
				return allrooms;
			}

			org.json.JSONObject root = new org.json.JSONObject(str);
			List<Room> roo = null;
			for (int i = 0; i < roomTypes.length; i++) {
				Object array = null;
				if (root.has(roomTypes[i])) {
					array = root.get(roomTypes[i]);
				}
				if (null != array) {
					if (array instanceof String) {
						if ("[]".equals(array) || "[null]".equals(array)) {
							roo = new ArrayList<Room>();
						} else {
							roo = JSONArray.parseArray((String) array, Room.class);
						}
					} else if (array instanceof org.json.JSONArray) {
						org.json.JSONArray arrayData = (org.json.JSONArray) array;
						roo = JSONArray.parseArray(arrayData.toString(), Room.class);
					}
					allrooms.put(roomTypes[i], roo);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return allrooms;
	}

	/**
	 * Requires a list to exist for the room's type; the room is matched by equals, and the file is
	 * rewritten only when a match was removed.
	 */
	public void remove(Room r) {
		List<Room> roos = maps.get(r.getRoomType());
		int index = roos.indexOf(r);
		if (index != -1) {
			roos.remove(index);
			save();
		}
	}
	
	/**
	 * Produces a 14-digit local timestamp such as 20240101123000, so its resolution is one second.
	 */
	public static String createRoomID() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
		return sdf.format(date);
	}

}
