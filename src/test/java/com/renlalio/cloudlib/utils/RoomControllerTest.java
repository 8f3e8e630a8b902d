/*
 * Tests RoomController's rules on a room list built by RoomFixture. Controllers are created again
 * from the saved file throughout, so each assert also checks what was written to disk. The tests
 * cover how photo states affect counting, listing, upload checks and re-adding, and how a synced
 * list merges into a known room. They also cover how new room names are numbered and how much
 * survives when the room list XML breaks partway through.
 */
package com.renlalio.cloudlib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlalio.cloudappyf.MainApp;
import com.renlalio.cloudlib.RoomFixture;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The room list's rules for photo states, names and its file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class RoomControllerTest {

	@Test
	public void photoStatesDecideWhatIsCountedListedAndUploaded() throws Exception {
		RoomFixture.login();
		NRoom room = RoomFixture.room(RoomController.PS_FIRST, RoomController.PS_UNUPLOAD);
		String uploaded = room.resource.get(0).getPath();
		String fresh = room.resource.get(1).getPath();
		RoomController controller = new RoomController(RoomFixture.CID, false);
		// The room's drawing file is added as a third resource, so the summary counts three files
		// before any deletion.
		controller.addFile2Room(controller.getRoomByRoomId(RoomFixture.ROOM), RoomFixture.roomDir() + "/" + RoomFixture.ROOM + ".xtd", true);
		assertArrayEquals(new int[] { 3, 2 }, controller.getPhotoSummary(RoomFixture.ROOM));
		// checkUnupload is true while the PS_UNUPLOAD photo is still live, and false once that
		// photo is deleted.
		assertTrue(controller.checkUnupload());

		controller.deletePhoto(uploaded);
		controller.deletePhoto(fresh);
		// the file keeps every state: a new controller reads what was saved
		RoomController reread = new RoomController(RoomFixture.CID, false);
		NRoom saved = reread.getRoomByRoomId(RoomFixture.ROOM);
		// On reading back, resource 0 is the drawing with state PS_FIRST, while the two photos
		// keep their delete states.
		assertEquals(RoomController.PS_FIRST, saved.resource.get(0).status);
		assertTrue(saved.resource.get(0).getPath().endsWith(".xtd"));
		assertEquals(RoomController.PS_UPLOAD_DELETE, RoomFixture.status(uploaded));
		assertEquals(RoomController.PS_UNUPLOAD_DELETE, RoomFixture.status(fresh));
		// With both photos deleted the summary drops from {3, 2} to {1, 1}; only the drawing is
		// still counted.
		assertArrayEquals(new int[] { 1, 1 }, reread.getPhotoSummary(saved));
		assertFalse(reread.checkUnupload());
		// Deleted photos are never offered as available files, and the drawing is not offered
		// either, so the list is empty.
		assertTrue(reread.getAvanaibleFiles(saved, null).isEmpty());
		assertFalse(reread.isUploadedByPhotoName(RoomFixture.ROOM, uploaded));

		// a deleted photo that is added again comes back as a new one
		reread.addFile2Room(saved, fresh, false);
		// A photo in PS_UNUPLOAD_DELETE that is added again returns to PS_UNUPLOAD.
		assertEquals(RoomController.PS_UNUPLOAD, RoomFixture.status(fresh));
	}

	@Test
	public void aSyncedListGivesItsPhotosToAKnownRoomThatHasNone() throws Exception {
		RoomFixture.login();
		// the list unpacked from the backend names the room but no photos
		new File(RoomFixture.roomDir()).mkdirs();
		// The synced list sits beside the room folder's parent as "<cid>.roomlist.xml"; its room
		// has an id, name and type but no resources.
		FileUtil.save2Local("<room_list customer_id=\"" + RoomFixture.CID + "\" version=\"2\" create_time=\"t\"><room><room_id>"
				+ RoomFixture.ROOM + "</room_id><room_name>主卧房</room_name><room_type>65</room_type></room></room_list>",
				new File(RoomFixture.roomDir()).getParent() + "/" + RoomFixture.CID + ".roomlist.xml", false);
		NRoom.NFile photo = new NRoom.NFile();
		photo.type = "4";
		photo.status = RoomController.PS_FIRST;
		photo.setPath(RoomFixture.roomDir() + "/synced.jpg");
		NRoom synced = new NRoom(RoomFixture.ROOM, "主卧房", "主卧房", "65");
		synced.resource = new ArrayList<NRoom.NFile>(Arrays.asList(photo));
		RoomController.Rooms old = new RoomController.Rooms();
		old.nRooms = new ArrayList<NRoom>(Arrays.asList(synced));

		// The merge and the check use separate controllers, so the photo the room picks up must
		// have been saved.
		new RoomController(RoomFixture.CID, false).merge(old);
		NRoom merged = new RoomController(RoomFixture.CID, false).getRoomByRoomId(RoomFixture.ROOM);
		assertEquals(photo.getPath(), merged.resource.get(0).getPath());
	}

	@Test
	public void aNewRoomOfATypeGetsTheNextFreeNumber() throws Exception {
		RoomFixture.login();
		RoomController controller = new RoomController(RoomFixture.CID, false);
		// A name nobody uses yet is returned as it is; once it is taken, ".1" is appended.
		assertEquals("书房", controller.getRoomName("书房"));
		controller.addRoom(new NRoom("1", "书房", "书房", "68"));
		assertEquals("书房.1", controller.getRoomName("书房"));
		controller.addRoom(new NRoom("2", "书房.1", "书房", "68"));
		// "书房.2" belongs to a room of another type yet still takes that number, so the next free
		// name is "书房.3": numbering goes by name alone.
		controller.addRoom(new NRoom("3", "书房.2", "客卧房", "66"));
		assertEquals("书房.3", controller.getRoomName("书房"));
	}

	@Test
	public void aBrokenRoomListFileKeepsWhatWasReadBeforeTheBreak() {
		RoomController.Rooms whole = RoomController.getRoomList("9", "<room_list customer_id=\"9\" create_time=\"t\">"
				+ "<room><room_id>1</room_id><room_name>书房</room_name></room></room_list>");
		// Without a version attribute the version reads as "0".
		assertEquals("0", whole.version);
		assertEquals("书房", whole.nRooms.get(0).room_name);
		RoomController.Rooms broken = RoomController.getRoomList("9", "<room_list version=\"4\"><room><room_id>1</room_id>");
		// The version on the root element is read before the document breaks off, while the
		// unfinished room leaves nRooms null.
		assertEquals("4", broken.version);
		assertNull(broken.nRooms);
	}
}
