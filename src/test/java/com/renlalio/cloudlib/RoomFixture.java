/*
 * Builds the on-disk state the tested screens read. login() stores a user name and token, then
 * starts and empties the stub backend. room() registers one room under CID through RoomController
 * and writes a small JPEG for each requested status. status() reads a photo's status back through
 * a fresh RoomController. Call login() first and then room(); status() matches the paths that
 * room() returned.
 */
package com.renlalio.cloudlib;

import android.graphics.Bitmap;

import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.common.YFConfig;
import com.renlalio.stub.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * A logged-in user's customer with one room and its photos on disk, as the room list and the
 * camera leave them.
 */
public final class RoomFixture {
	public static final String CID = "2001";
	public static final String ROOM = "20260101120000";

	private RoomFixture() {
	}

	public static void login() throws Exception {
		YFConfig.instance().put("userName", "designer1");
		YFConfig.instance().put("userToken", "token1");
		Backend.start();
		// clear() runs after start(), so rows from an earlier test do not carry into this one.
		Backend.clear();
	}

	public static String roomDir() {
		return FileUtil.getCuurentUserRoomPath() + "/" + CID + "/" + ROOM;
	}

	/** The room, holding one photo per status given (photo i is named p<i>.jpg). */
	public static RoomController.Rooms.NRoom room(String... statuses) throws Exception {
		RoomController controller = new RoomController(CID, false);
		RoomController.Rooms.NRoom room = new RoomController.Rooms.NRoom(ROOM, "主卧房", "主卧房", "65");
		// The room is added first, then stored again through updateRoom once its photo list is
		// filled, so status() later finds the photos.
		controller.addRoom(room);
		room.resource = new ArrayList<RoomController.Rooms.NRoom.NFile>();
		for (int i = 0; i < statuses.length; i++) {
			RoomController.Rooms.NRoom.NFile f = new RoomController.Rooms.NRoom.NFile();
			f.type = "4";
			f.status = statuses[i];
			f.setPath(photo("p" + i + ".jpg"));
			room.resource.add(f);
		}
		controller.updateRoom(room);
		return room;
	}

	public static String photo(String name) throws Exception {
		File dir = new File(roomDir());
		dir.mkdirs();
		File f = new File(dir, name);
		// A 160×120 bitmap in one colour, saved as a JPEG at quality 80.
		Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff8899aa);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return f.getAbsolutePath();
	}

	/** The status that the room list keeps for the photo. */
	public static String status(String path) {
		for (RoomController.Rooms.NRoom.NFile f : new RoomController(CID, false).getRoomByRoomId(ROOM).resource) {
			if (path.equals(f.getPath())) {
				return f.status;
			}
		}
		// Returns null when no photo in the stored room has exactly this path.
		return null;
	}
}
