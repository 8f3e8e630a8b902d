/*
 * Keeps one customer's rooms and their file records in memory as a HouseBean, loaded from the
 * customer's room-list XML and written back to it. Each change method edits the in-memory house
 * and then calls save, which rewrites the whole XML through a temporary file. refresh replaces the
 * house with the disk copy, which drops any edit that was not saved. File records are matched by
 * their path relative to the customer folder, searching every room. Static helpers read the
 * drawing engine's furniture data, zip the customer folder for backup and copy rooms over from a
 * temporary customer.
 */
package com.renlalio.cloudlibrary.dao;

import android.content.Context;
import android.util.Xml;

import com.renlalio.cloudlib.drawing.DrawRoom;
import com.renlalio.cloudlib.drawing.GC;
import com.renlalio.cloudlib.drawing.IApp;

import com.renlalio.cloudlibrary.YfApplication;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.HouseBean;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.cloudlibrary.entity.RoomResourceBean;
import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 客户的房间和照片. The rooms of one customer are kept in &lt;customer dir&gt;/&lt;cid&gt;.roomlist.xml,
 * in the form of program B's RoomController (file status "3" waits for upload, "0"/"1" uploaded,
 * "4"/"5" deleted); resource paths are relative to the customer directory.
 */
public class PhotoDao {

    /**
     * cid and isTemp together select the customer folder and its XML. They are fixed at
     * construction.
     */
    private String cid;
    private boolean isTemp;
    /**
     * All queries read this copy, not the disk, so changes written by another PhotoDao for the
     * same customer show up only after refresh(true).
     */
    private HouseBean house;
    private boolean modified;
    /**
     * Relative path of the file whose status updateStatus changed last. updateInterfaceType uses
     * it to know which record to tag.
     */
    private String lastUpdatedPath;

    public PhotoDao(String cid, boolean isTemp) {
        this.cid = cid;
        this.isTemp = isTemp;
        // loadHouse never returns null, so house is set from here on, even when no XML exists yet.
        refresh(true);
    }

    private static String houseXmlPath(String cid, boolean isTemp) {
        // For cid "c7" this gives <customer dir>/c7.roomlist.xml.
        return StoragePaths.getCustomerDir(cid, isTemp) + File.separator + cid + ".roomlist.xml";
    }

    private static String now() {
        // This text form is what rooms and file records keep in update_time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String generateRoomId() {
        // The current time in milliseconds as a decimal string. The id also names the room's
        // folder inside the customer folder.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 测量交底照片名, e.g. "zhuwofang_20260101120000.jpg", relative to the room directory.
     */
    public static String newRoomPhotoName(String cid, boolean isTemp, String roomKey) {
        // cid and isTemp do not change the result. The name is roomKey, an underscore, seventeen
        // digits running from the year down to the millisecond, then ".jpg". That suffix is what
        // getCoverPhotoPath and getPhotoPaths filter on.
        return roomKey + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + ".jpg";
    }

    public void refresh(boolean force) {
        // With force false, the file is read only when nothing has been loaded yet.
        if (force || house == null) {
            house = loadHouse(cid, isTemp);
        }
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public HouseBean getHouse() {
        return house;
    }

    public HouseBean getHouseBean() {
        return house;
    }

    /**
     * The house as stored on disk, null when the customer has no room list yet.
     */
    public HouseBean readHouse() {
        // Existence is checked first because loadHouse returns an empty house for a missing file,
        // which would look the same as a list with no rooms.
        return new File(houseXmlPath(cid, isTemp)).exists() ? loadHouse(cid, isTemp) : null;
    }

    public void save() {
        saveHouse(houseXmlPath(cid, isTemp), house);
        modified = false;
    }

    public List<RoomBean> getRooms() {
        // Rooms flagged as deleted stay in house.roomList and in the XML but are left out here.
        // getRoom still finds them.
        List<RoomBean> rooms = new ArrayList<RoomBean>();
        for (RoomBean room : house.roomList) {
            if (!room.isDelete()) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    public RoomBean getRoom(String roomId) {
        for (RoomBean room : house.roomList) {
            // The first room with this id wins, whether or not it is flagged deleted. A null id
            // never matches.
            if (room.room_id != null && room.room_id.equals(roomId)) {
                return room;
            }
        }
        return null;
    }

    /**
     * Re-reads the room list and returns the stored copy of the room, or the room itself when it
     * is not stored. The photo wall's album import adds files on another thread meanwhile, so
     * this and addResource take turns.
     */
    public synchronized RoomBean refreshRoom(RoomBean room) {
        // Reloading replaces the whole house with the disk copy. That loses nothing as long as
        // every change went through a method here that saves at once.
        refresh(true);
        RoomBean stored = getRoom(room.room_id);
        return stored != null ? stored : room;
    }

    public RoomBean getMeasureClarificationRoom() {
        // The room type to look for comes from a string resource. The first non-deleted room whose
        // room_type equals it is returned.
        String type = YfApplication.getStringById(R.string.measure_clarification_id);
        for (RoomBean room : getRooms()) {
            if (type.equals(room.room_type)) {
                return room;
            }
        }
        return null;
    }

    /**
     * A room made by the user: stored, and the customer counts as just measured (the measuring
     * page lists the customers by that time).
     */
    public void addRoom(RoomBean room, Customer customer) {
        // created_by falls back to "" when no user name is stored. The room is saved before the
        // customer's access time is updated.
        room.created_by = PreferenceManager.getInstance().getString("userName", "");
        insertRoom(room);
        customer.setLastAccessTime(System.currentTimeMillis());
        CustomerDao.updateCustomer(customer);
    }

    public void insertRoom(RoomBean room) {
        // An update_time that is already set is kept. Afterwards the resource list is never null,
        // so later code can add to it directly.
        if (room.update_time == null) {
            room.update_time = now();
        }
        if (room.resource == null) {
            room.resource = new ArrayList<RoomResourceBean>();
        }
        // The room's folder, named by its id, is made before the room is listed and saved.
        new File(StoragePaths.getCustomerDir(cid, isTemp), room.room_id).mkdirs();
        house.roomList.add(room);
        save();
    }

    public void updateRoom(RoomBean room) {
        for (int i = 0; i < house.roomList.size(); i++) {
            // Rooms are matched by id, and the stored object is replaced by the one passed in,
            // with a new time. When no room matches, nothing changes and nothing is written.
            if (house.roomList.get(i).room_id.equals(room.room_id)) {
                room.update_time = now();
                house.roomList.set(i, room);
                save();
                return;
            }
        }
    }

    /**
     * Removes the room with its folder and files.
     */
    public void deleteRoom(RoomBean room) {
        for (int i = 0; i < house.roomList.size(); i++) {
            if (house.roomList.get(i).room_id.equals(room.room_id)) {
                // Unlike the deleted flag that getRooms filters on, this takes the room out of the
                // list for good. Its folder is removed before the shortened list is saved.
                house.roomList.remove(i);
                deleteFiles(new File(StoragePaths.getCustomerDir(cid, isTemp), room.room_id));
                save();
                return;
            }
        }
    }

    /**
     * A room with no uploaded resource is only on this device.
     */
    public static boolean canDeleteLocally(RoomBean room) {
        // A null resource list counts as nothing uploaded, so the result is true. Records are
        // checked whether or not they are flagged deleted, and the first uploaded one gives false.
        if (room.resource != null) {
            for (RoomResourceBean resource : room.resource) {
                if (resource.isUploaded()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 家具目录: the furniture the drawing engine lists for one room kind ("a0".."a9").
     */
    public static IApp.INamedData getStore(Context context, String roomKey) {
        try {
            // Any exception from the drawing engine yields null, so callers must check the result
            // before passing it to getNames, getValues or getIcons.
            return GC.me(context).getApp().getNamedData("data_furs").search(roomKey, "1");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getStoreType(int roomType) {
        return DrawRoom.getRoomKeyFromType(roomType);
    }

    public static String[] getNames(IApp.INamedData store) {
        return store.getArray("locale");
    }

    public static String[] getValues(IApp.INamedData store) {
        return store.getArray("key");
    }

    public static int[] getIcons(Context context, IApp.INamedData store) {
        // Reads the same "key" array as getValues, so icons[i] belongs to getValues(store)[i].
        String[] keys = store.getArray("key");
        int[] icons = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // getIdentifier returns 0 when no drawable carries the key's name, and that 0 is kept
            // in the array.
            icons[i] = context.getResources().getIdentifier(keys[i], "drawable", context.getPackageName());
        }
        return icons;
    }

    public static int getDefaultIcon(String roomType) {
        // roomType is not used; every room type gets the same drawable.
        return R.drawable.picture_empty;
    }

    /**
     * 封面: the first photo of the room, null when it has none.
     */
    public static String getCoverPhotoPath(RoomBean room) {
        if (room.resource != null) {
            for (RoomResourceBean resource : room.resource) {
                // Returns the first non-deleted record in list order whose path ends in ".jpg".
                // Files such as ".xtd" are passed over, and the suffix check is case-sensitive.
                if (!resource.isDelete() && resource.getPath() != null && resource.getPath().endsWith(".jpg")) {
                    return resource.getPath();
                }
            }
        }
        return null;
    }

    /**
     * [photos, uploaded photos] of the room.
     */
    public synchronized int[] getPhotoCounts(RoomBean room) {
        int[] counts = new int[2];
        // The stored copy is preferred, so the counts follow the latest saved records; a room not
        // in the list is counted from its own resources. Example: four records, one deleted and
        // two of the others uploaded, give [3, 2]. Every record type counts, not only photos.
        RoomBean stored = getRoom(room.room_id);
        List<RoomResourceBean> resources = stored != null ? stored.resource : room.resource;
        if (resources != null) {
            for (RoomResourceBean resource : resources) {
                if (!resource.isDelete()) {
                    counts[0]++;
                    if (resource.isUploaded()) {
                        counts[1]++;
                    }
                }
            }
        }
        return counts;
    }

    /**
     * [resources, uploaded resources] of all rooms.
     */
    public int[] getUploadCounts() {
        int[] counts = new int[2];
        // Only non-deleted rooms are summed, and each one is counted through its stored copy.
        for (RoomBean room : getRooms()) {
            int[] roomCounts = getPhotoCounts(room);
            counts[0] += roomCounts[0];
            counts[1] += roomCounts[1];
        }
        return counts;
    }

    /**
     * Absolute paths of the room's photos, in their order.
     */
    public ArrayList<String> getPhotoPaths(RoomBean room) {
        ArrayList<String> paths = new ArrayList<String>();
        RoomBean stored = getRoom(room.room_id);
        // Both branches pass the same id, so the lookup inside the String overload decides the
        // result. A room missing from the list gives an empty list.
        for (String path : getPhotoPaths(stored != null ? stored.room_id : room.room_id)) {
            paths.add(StoragePaths.toAbsolutePath(path, cid, isTemp));
        }
        return paths;
    }

    public ArrayList<String> getPaths(RoomBean room) {
        return getPhotoPaths(room);
    }

    /**
     * Stored (relative) paths of the room's photos.
     */
    public synchronized List<String> getPhotoPaths(String roomId) {
        List<String> paths = new ArrayList<String>();
        RoomBean room = getRoom(roomId);
        if (room != null && room.resource != null) {
            for (RoomResourceBean resource : room.resource) {
                // Uses the same filter as the cover: non-deleted records ending in ".jpg", in list
                // order, returned in the relative form they are stored in.
                if (!resource.isDelete() && resource.getPath() != null && resource.getPath().endsWith(".jpg")) {
                    paths.add(resource.getPath());
                }
            }
        }
        return paths;
    }

    public boolean hasPhotos() {
        for (RoomBean room : getRooms()) {
            // Stops at the first room holding any non-deleted record, whatever its file type.
            if (getPhotoCounts(room)[0] > 0) {
                return true;
            }
        }
        return false;
    }

    public void addPhoto(RoomBean room, String path, boolean uploaded) {
        addResource(room, path, uploaded);
    }

    /**
     * Records a file of the room; a path that the room already holds is left as it is.
     */
    public synchronized void addResource(RoomBean room, String path, boolean uploaded) {
        // A null room, or one not in the stored list, makes this return without recording or
        // saving anything.
        RoomBean stored = room == null ? null : getRoom(room.room_id);
        if (stored == null) {
            return;
        }
        String relative = StoragePaths.toRelativePath(path, cid, isTemp);
        // findResource searches every room, so a path already recorded under another room is not
        // added here a second time.
        if (findResource(relative) != null) {
            return;
        }
        RoomResourceBean resource = new RoomResourceBean();
        resource.setPath(relative);
        // ".xtd" files get type "1" and everything else "4". For example, a photo named by
        // newRoomPhotoName gets "4".
        resource.setType(relative.endsWith(".xtd") ? "1" : "4");
        resource.setUpdate_time(now());
        // "0" marks a file that is already uploaded and "3" one still waiting for upload.
        resource.setStatus(uploaded ? "0" : "3");
        if (stored.resource == null) {
            stored.resource = new ArrayList<RoomResourceBean>();
        }
        stored.resource.add(resource);
        // Each added file rewrites the whole XML.
        save();
    }

    private RoomResourceBean findResource(String path) {
        // The relative form is compared with the stored paths. The first match wins, searching
        // rooms in list order.
        String relative = StoragePaths.toRelativePath(path, cid, isTemp);
        for (RoomBean room : house.roomList) {
            if (room.resource != null) {
                for (RoomResourceBean resource : room.resource) {
                    if (relative.equals(resource.getPath())) {
                        return resource;
                    }
                }
            }
        }
        return null;
    }

    public boolean hasPhoto(RoomBean room, String path, boolean uploaded) {
        // Neither which room is passed nor the uploaded flag matters here. The result is true for
        // any non-null room whose path is recorded in any room.
        return room != null && findResource(path) != null;
    }

    public boolean isUploaded(String roomId, String path) {
        // roomId is not used; the path is looked up across all rooms.
        RoomResourceBean resource = findResource(path);
        return resource != null && resource.isUploaded();
    }

    /**
     * Sets the status of a file, e.g. "3" when it must be uploaded again.
     */
    public void updateType(String path, String status) {
        updateStatus(path, status);
    }

    public void updateStatus(String path, String status) {
        RoomResourceBean resource = findResource(path);
        // An unknown path changes nothing, and lastUpdatedPath keeps its earlier value.
        if (resource != null) {
            resource.setStatus(status);
            resource.setUpdate_time(now());
            // Remembered so that an updateInterfaceType call made after this one tags the same
            // record.
            lastUpdatedPath = resource.getPath();
            save();
        }
    }

    public void updateInterfaceType(String interfaceType) {
        // Does nothing unless updateStatus has found a record before.
        RoomResourceBean resource = lastUpdatedPath == null ? null : findResource(lastUpdatedPath);
        if (resource != null) {
            resource.setInterface_type(interfaceType);
            save();
        }
    }

    /**
     * Removes the file and its record.
     */
    public void deleteResource(String path) {
        // Removes the first matching record in whichever room holds it, saves the XML, then
        // deletes the file from disk.
        String relative = StoragePaths.toRelativePath(path, cid, isTemp);
        for (RoomBean room : house.roomList) {
            if (room.resource != null) {
                for (int i = 0; i < room.resource.size(); i++) {
                    if (relative.equals(room.resource.get(i).getPath())) {
                        room.resource.remove(i);
                        save();
                        new File(StoragePaths.toAbsolutePath(relative, cid, isTemp)).delete();
                        return;
                    }
                }
            }
        }
        // A path with no record still has its file deleted.
        new File(StoragePaths.toAbsolutePath(relative, cid, isTemp)).delete();
    }

    public void delete(String path) {
        deleteResource(path);
    }

    public void deletePhoto(String path) {
        deleteResource(path);
    }

    /**
     * 数据包版本标识: the room list's version, empty when there is none.
     */
    public String getSign() {
        // saveHouse writes "0" for a null version, so once the list has been saved and read back
        // this returns "0" instead of "".
        return house.version == null ? "" : house.version;
    }

    /**
     * After a data package from the cloud was unpacked: its files count as uploaded.
     */
    public void markSynced() {
        // Reloads first so that records written by the unpacked package are included. Every
        // record, even one flagged deleted, then gets status "0".
        refresh(true);
        for (RoomBean room : house.roomList) {
            if (room.resource != null) {
                for (RoomResourceBean resource : room.resource) {
                    resource.setStatus("0");
                }
            }
        }
        save();
    }

    /**
     * 合并客户: copies the rooms and files of the temporary customer sourceCid into this
     * customer; false when a room name is taken on both sides.
     */
    public boolean mergeCustomer(String sourceCid, String targetCid) {
        // The source is always read from the temporary location. All names are checked before
        // anything is copied, so a false result leaves both customers untouched. Example:
        // "Kitchen" on both sides gives false. Only this customer's non-deleted rooms take part in
        // the check.
        HouseBean source = loadHouse(sourceCid, true);
        for (RoomBean room : source.roomList) {
            for (RoomBean own : getRooms()) {
                if (own.room_name != null && own.room_name.equals(room.room_name)) {
                    return false;
                }
            }
        }
        String sourceDir = StoragePaths.getCustomerDir(sourceCid, true);
        String targetDir = StoragePaths.getCustomerDir(targetCid, isTemp);
        for (RoomBean room : source.roomList) {
            // Files are copied, not moved, so the temporary customer keeps its own. Folder names
            // stay the room ids, so the relative paths in the records stay valid.
            copyFiles(new File(sourceDir, room.room_id), new File(targetDir, room.room_id));
            // Rooms are added as loaded, keeping their ids, update times and file statuses.
            house.roomList.add(room);
        }
        save();
        return true;
    }

    /**
     * Reads the room list in the form program B's RoomController writes it; a missing or broken
     * file gives a house without rooms.
     */
    public static HouseBean loadHouse(String cid, boolean isTemp) {
        HouseBean house = new HouseBean();
        // customer_id is taken from cid; the attribute of the same name in the file is not read
        // back.
        house.customer_id = cid;
        house.roomList = new ArrayList<RoomBean>();
        File file = new File(houseXmlPath(cid, isTemp));
        if (!file.exists()) {
            return house;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            RoomBean room = null;
            // Walks every start tag with no check of nesting. Room tags apply to the most recent
            // <room>, and tags met before the first room are ignored, except room_list and report.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("room_list".equals(name)) {
                    house.version = parser.getAttributeValue(null, "version");
                    house.create_time = parser.getAttributeValue(null, "create_time");
                } else if ("report".equals(name)) {
                    // nextText returns the element's text and moves the parser to its end tag.
                    house.measureReport = parser.nextText();
                } else if ("room".equals(name)) {
                    room = new RoomBean();
                    room.resource = new ArrayList<RoomResourceBean>();
                    house.roomList.add(room);
                } else if (room != null && "room_id".equals(name)) {
                    room.room_id = parser.nextText();
                } else if (room != null && "room_name".equals(name)) {
                    room.room_name = parser.nextText();
                } else if (room != null && "room_type".equals(name)) {
                    room.room_type = parser.nextText();
                } else if (room != null && "room_style".equals(name)) {
                    room.room_style = parser.nextText();
                } else if (room != null && "created_by".equals(name)) {
                    room.created_by = parser.nextText();
                } else if (room != null && "update_time".equals(name)) {
                    room.update_time = parser.nextText();
                } else if (room != null && "room_status".equals(name)) {
                    room.setRoom_status(parser.nextText());
                } else if (room != null && "file".equals(name)) {
                    RoomResourceBean resource = new RoomResourceBean();
                    // The attributes are read before nextText because nextText moves past the
                    // start tag. A missing attribute comes back as null.
                    resource.setType(parser.getAttributeValue(null, "type"));
                    resource.setMd5(parser.getAttributeValue(null, "md5"));
                    resource.setUpdate_time(parser.getAttributeValue(null, "update_time"));
                    resource.setStatus(parser.getAttributeValue(null, "status"));
                    resource.setInterface_type(parser.getAttributeValue(null, "interface"));
                    resource.setPath(parser.nextText());
                    room.resource.add(resource);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        return house;
    }

    public static void saveHouse(String xmlPath, HouseBean house) {
        OutputStream out = null;
        File file = new File(xmlPath);
        // Writes to "<xml>.part" and renames it over the real file only after a complete write, so
        // a failed write leaves the previous list in place. On error the part file is removed.
        File part = new File(xmlPath + ".part");
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(part);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "room_list");
            attribute(serializer, "customer_id", house.customer_id);
            // A null version is stored as "0".
            attribute(serializer, "version", house.version == null ? "0" : house.version);
            attribute(serializer, "create_time", house.create_time);
            element(serializer, "report", house.measureReport);
            if (house.roomList != null) {
                for (RoomBean room : house.roomList) {
                    serializer.startTag(null, "room");
                    element(serializer, "room_id", room.room_id);
                    element(serializer, "room_name", room.room_name);
                    element(serializer, "room_type", room.room_type);
                    element(serializer, "room_style", room.room_style);
                    element(serializer, "created_by", room.created_by);
                    element(serializer, "update_time", room.update_time);
                    element(serializer, "room_status", room.getRoom_status());
                    serializer.startTag(null, "resource");
                    if (room.resource != null) {
                        for (RoomResourceBean resource : room.resource) {
                            serializer.startTag(null, "file");
                            attribute(serializer, "type", resource.getType());
                            attribute(serializer, "md5", resource.getMd5());
                            attribute(serializer, "update_time", resource.getUpdate_time());
                            attribute(serializer, "status", resource.getStatus());
                            attribute(serializer, "interface", resource.getInterface_type());
                            // A null path is written as empty text and comes back as "" on load.
                            serializer.text(resource.getPath() == null ? "" : resource.getPath());
                            serializer.endTag(null, "file");
                        }
                    }
                    serializer.endTag(null, "resource");
                    serializer.endTag(null, "room");
                }
            }
            serializer.endTag(null, "room_list");
            serializer.endDocument();
            // The stream is closed before the rename so all bytes are written first. Setting out
            // to null keeps finally from closing it again.
            out.close();
            out = null;
            part.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            close(out);
            part.delete();
        } finally {
            close(out);
        }
    }

    private static void element(XmlSerializer serializer, String name, String text) throws Exception {
        serializer.startTag(null, name);
        // A null value becomes an empty element, so it loads back as "", not null. An attribute,
        // by contrast, is left out and loads back as null.
        serializer.text(text == null ? "" : text);
        serializer.endTag(null, name);
    }

    /**
     * 备份: packs the customer's folder into &lt;customer dir&gt;/&lt;cid&gt;.zip. null when there is
     * no folder, false when it holds nothing or the user cancelled (cancelLog starts with
     * "cancel").
     */
    public static Boolean backup(String cid, boolean isTemp, StringBuilder cancelLog) throws Exception {
        File dir = new File(StoragePaths.getCustomerDir(cid, isTemp));
        if (!dir.exists()) {
            return null;
        }
        // The zip lives inside the customer folder and is passed to zip() as the file to skip. The
        // .part file sits in the parent folder so the walk never reads the archive it is writing.
        File zip = new File(dir, cid + ".zip");
        File part = new File(dir.getParentFile(), cid + ".zip.part");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(part));
        int count;
        try {
            count = zip(out, dir, "", zip, cancelLog);
        } finally {
            out.close();
        }
        // Cancelling means cancelLog starts with "cancel", which zip() also checks before each
        // file. With no files written or a cancel, the part file is dropped and any earlier zip is
        // kept.
        if (count <= 0 || cancelLog.indexOf("cancel") == 0) {
            part.delete();
            return false;
        }
        // The old zip is removed first so the rename can take its name. The result of the rename
        // is returned.
        zip.delete();
        return part.renameTo(zip);
    }

    /**
     * Returns the number of files written. Folders contribute only the files inside them, so an
     * empty folder gets no entry.
     */
    private static int zip(ZipOutputStream out, File dir, String prefix, File skip, StringBuilder cancelLog) throws Exception {
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (cancelLog.indexOf("cancel") == 0) {
                return count;
            }
            if (file.equals(skip)) {
                continue;
            }
            if (file.isDirectory()) {
                count += zip(out, file, prefix + file.getName() + "/", skip, cancelLog);
            } else {
                // Entry names are relative to the customer folder with "/" separators. For
                // example, file "p.jpg" in room folder "r1" becomes "r1/p.jpg".
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.closeEntry();
                count++;
            }
        }
        return count;
    }

    /**
     * After the backup was unpacked into the customer's folder: [rooms, photos] it holds.
     */
    public static int[] restore(String cid, boolean isTemp) {
        // A new PhotoDao reads the unpacked XML. It counts the non-deleted rooms and the
        // non-deleted records of every file type in them.
        PhotoDao dao = new PhotoDao(cid, isTemp);
        int[] counts = dao.getUploadCounts();
        return new int[]{dao.getRooms().size(), counts[0]};
    }

    private static void copyFiles(File from, File to) {
        // Copies folders recursively. A file that fails to copy is reported and skipped, and the
        // rest still get copied.
        if (from.isDirectory()) {
            to.mkdirs();
            File[] files = from.listFiles();
            if (files != null) {
                for (File file : files) {
                    copyFiles(file, new File(to, file.getName()));
                }
            }
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Children are deleted first because File.delete does not remove a folder that still holds
     * entries.
     */
    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    private static void attribute(XmlSerializer serializer, String name, String value) throws Exception {
        // A null value leaves the attribute out, and loadHouse then reads it back as null.
        if (value != null) {
            serializer.attribute(null, name, value);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Errors on close are ignored, so the caller's own result or exception is what
                // counts.
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
