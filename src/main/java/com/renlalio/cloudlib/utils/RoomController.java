/*
 * Keeps a per-customer index of rooms and their photo files in a room-list XML file, and builds,
 * parses and uploads a customer's own XML record. The constructor parses the list into a cached
 * Rooms tree (Rooms holds NRoom entries, each holding NFile entries). Instance methods edit that
 * tree in place and then call saveRoomList, which serializes it through writeXML. Photo state
 * lives in NFile.status strings that the delete, summary and upload checks read and write.
 * buildIndex, merge, mergeTemp and dataRecovery reconcile the list with photo files found in room
 * directories, and Rooms.customer_id is static, so each parse overwrites one shared value.
 */
package com.renlalio.cloudlib.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.activity.TempCustomerActivity;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlib.bean.Room;
import com.renlalio.cloudlib.db.PhotoDB;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom.NFile;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.StringMessageHandler;
import com.renlalio.common.utils.ZipUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class RoomController{

	/**
	 * Photo status codes kept in NFile.status. "3" marks a photo not yet uploaded. "0" and "1"
	 * both count as uploaded in getPhotoStatus, getPhotoSummary and isUploadedByPhotoName. "4" and
	 * "5" mark deleted photos: deleteRoom picks "4" for a photo that was "3" and "5" for one that
	 * was "0" or "1".
	 */
	public static String PS_UNUPLOAD = "3";
	public static String PS_FIRST = "0";
	public static String PS_MUTIPLE ="1";
	public static String PS_UNUPLOAD_DELETE ="4";
	public static String PS_UPLOAD_DELETE ="5";
	
	/**
	 * Customer directory, made of either the temp root or the current user's room path followed by
	 * the cid; set once in the constructor.
	 */
	private String FILE_PATH ; 
	/**
	 * List file name, cid plus ".roomlist.xml", inside FILE_PATH.
	 */
	private String FILE_NAME ; 
	/**
	 * Read by getOldVersion from the same customer directory.
	 */
	String versionFile = "ver.property";
	/**
	 * Cached list loaded in the constructor; the null checks in other methods reload it from disk
	 * if it is ever null.
	 */
	private Rooms rooms;
	private String cid;

	/**
	 * bIsTemp selects the temp root instead of the user's room path. The list is read at once, so
	 * a file that reads as null or empty gives a Rooms with version "0" and nRooms null.
	 */
	public RoomController(String cid,boolean bIsTemp) {
		this.cid = cid;
		FILE_NAME = cid + ".roomlist.xml";
		if(bIsTemp){
			FILE_PATH = FileUtil.getTempRootPath()+"/"+cid;
		}else{
			FILE_PATH = FileUtil.getCuurentUserRoomPath()+"/"+cid;
		}
		
		rooms = getRoomList();
	}
	
	public Rooms getRooms() {
		return rooms;
	}

	/**
	 * buildIndex() uses this to generate an index only when no list file exists yet.
	 */
	private boolean isExistRoomListFile(){
		File file = new File(FILE_PATH, FILE_NAME);
		return file.exists();
	}
	
	/**
	 * Reads the file fresh on every call and does not store the result in rooms; callers assign it
	 * themselves.
	 */
	public Rooms getRoomList() {
		String roomStr = FileUtil.getFromLocal(FILE_PATH, FILE_NAME);
		return getRoomList(cid, roomStr);
	}
	
	/**
	 * Static parse, also used by mergeTemp for another customer's file. The room_list attributes
	 * fill the header, with version defaulting to "0", and each room, resource and file element
	 * builds NRoom and NFile objects. nRooms is assigned only at the closing room_list tag, so a
	 * document that stops early or throws leaves it null. Any exception is printed and the partly
	 * filled Rooms is returned. An empty string skips parsing and returns cid, version "0" and an
	 * empty create_time.
	 */
	public static Rooms getRoomList(String cid, String xmlStr){
		Rooms rooms = new Rooms();
		rooms.customer_id = cid;
		rooms.version = "0";
		rooms.create_time = "";
		
		List<NRoom> ns = null;
		NRoom room  = null;
		List<NFile> fs = null;
		NFile file = null;
		
		if(!TextUtils.isEmpty(xmlStr)){
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
				factory.setNamespaceAware(true);  
				XmlPullParser xpp = factory.newPullParser();  
				xpp.setInput( new StringReader(xmlStr ) );
				
				for( int eventType = xpp.getEventType();eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next() ){  
					if(eventType == XmlPullParser.START_TAG){
						if("room_list".equals(xpp.getName())){ 
							ns = new ArrayList<NRoom>();
							// This writes the static customer_id, so it replaces the value for
							// every Rooms and NRoom, and it becomes null when the attribute is
							// absent.
							rooms.customer_id = xpp.getAttributeValue(null, "customer_id");
							rooms.version = xpp.getAttributeValue(null, "version") == null?"0":xpp.getAttributeValue(null, "version");
							rooms.create_time = xpp.getAttributeValue(null, "create_time");
						} else if("report".equals(xpp.getName())){
							// nextText reads the element's text and leaves the parser on that
							// element's end tag.
							rooms.report = xpp.nextText();
						} else if("room".equals(xpp.getName())){
							room = new NRoom();
						} else if("room_id".equals(xpp.getName())){
							// Child fields of a room are stored only while a room element is open;
							// outside one they are read and dropped.
							if(room!=null) room.room_id = xpp.nextText();
						} else if("room_name".equals(xpp.getName())){
							if(room!=null) room.room_name = xpp.nextText();
						} else if("room_type".equals(xpp.getName())){
							if(room!=null) room.room_type = xpp.nextText();
						} else if("room_style".equals(xpp.getName())){
							if(room!=null) room.room_style = xpp.nextText();
						} else if("created_by".equals(xpp.getName())){
							if(room!=null) room.created_by = xpp.nextText();
						} else if("update_time".equals(xpp.getName())){
							if(room!=null) room.update_time = xpp.nextText();
						} else if("room_status".equals(xpp.getName())){
							if(room!=null) room.room_status = xpp.nextText();
						} else if("resource".equals(xpp.getName())){
							// A fresh list for each resource element; it is attached to the
							// current room at the resource end tag.
							fs = new ArrayList<NRoom.NFile>();
						} else if("file".equals(xpp.getName())){
							// File metadata comes from attributes and the path from the element
							// text. fs must already exist, so a file element outside a resource
							// raises an exception that ends the parse.
							file = new NFile();
							file.type = xpp.getAttributeValue(null,"type");
							file.md5 = xpp.getAttributeValue(null,"md5");
							file.update_time = xpp.getAttributeValue(null,"update_time");
							file.status = xpp.getAttributeValue(null,"status");
							file.path = xpp.nextText();
							fs.add(file);
						}
					} else if(eventType == XmlPullParser.END_TAG){
						// Closing tags attach finished objects: each room goes into the list at
						// its end tag, and each file list goes onto its room at the resource end
						// tag.
						if("room_list".equals(xpp.getName()) && ns!=null) { rooms.nRooms = ns; }
						else if("room".equals(xpp.getName()) && room!=null) { ns.add(room); room = null;}
						else if("file".equals(xpp.getName()) && file!=null && fs!=null) { file = null;}
						else if("resource".equals(xpp.getName()) && fs!=null) { room.resource= fs; fs = null; }
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return rooms;
		
	}

	/**
	 * Writes to a ".tmp" sibling and renames it over the real file only after a complete write, so
	 * a failure partway leaves the previous list untouched. The directory is created if it is
	 * missing. On any exception the message is printed and the temp file deleted, and nothing is
	 * rethrown, so callers cannot tell that a save failed.
	 */
	public void saveRoomList(Rooms rs){
		File tmpFile = new File(FILE_PATH, FILE_NAME + ".tmp");
		try {
			File xmlFile = new File(FILE_PATH, FILE_NAME);
			File dir = new File(FILE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			FileOutputStream outStream = new FileOutputStream(tmpFile);
			OutputStreamWriter outStreamWriter = new OutputStreamWriter(outStream, "UTF-8");
			BufferedWriter writer = new BufferedWriter(outStreamWriter);
			
			writeXML(rs,writer);
			
			writer.flush(); 
			writer.close();
			// renameTo reports failure by returning false; turning that into an exception lets the
			// catch remove the temp file.
			if (!tmpFile.renameTo(xmlFile)) {
				throw new IOException(xmlFile.getPath());
			}
		} catch (Exception e) {
			System.out.println("保存房型room-list异常" + e.getLocalizedMessage());
			e.printStackTrace();
			tmpFile.delete();
		}
	}
	
	/**
	 * Writes elements in the fixed order that getRoomList reads them back: header attributes,
	 * report, then each room's fields and its resource list. Null room fields become "", except
	 * created_by and room_status, which become "0". A resource element is written for every room,
	 * left empty when the room has no files.
	 */
	private void writeXML(Rooms rs,BufferedWriter writer) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("utf-8", true);
		
		serializer.startTag(null, "room_list");
		{
			// customer_id is taken from this controller's cid, not from rs, and version falls back to
			// "0". A null create_time or a null file.path passed to the serializer may throw, and
			// saveRoomList then swallows that.
			serializer.attribute(null, "customer_id", cid);
			serializer.attribute(null, "version", rs.version == null?"0":rs.version);
			serializer.attribute(null, "create_time", rs.create_time);
			serializer.startTag(null, "report");
			{
				serializer.text(rs.report == null?"":rs.report);
			}
			serializer.endTag(null, "report");
			if(rs != null){
				
				if(rs.nRooms != null && rs.nRooms.size() > 0){
					for(NRoom room : rs.nRooms){
						serializer.startTag(null, "room");
						{
							serializer.startTag(null, "room_id");
							{
								serializer.text(room.room_id == null?"":room.room_id);
							}
							serializer.endTag(null, "room_id");
							serializer.startTag(null, "room_name");
							{
								serializer.text(room.room_name == null?"":room.room_name);
							}
							serializer.endTag(null, "room_name");
							serializer.startTag(null, "room_type");
							{
								serializer.text(room.room_type == null?"":room.room_type);
							}
							serializer.endTag(null, "room_type");
							serializer.startTag(null, "room_style");
							{
								serializer.text(room.room_style == null?"":room.room_style);
							}
							serializer.endTag(null, "room_style");
							serializer.startTag(null, "created_by");
							{
								serializer.text(room.created_by == null?"0":room.created_by);
							}
							serializer.endTag(null, "created_by");
							serializer.startTag(null, "update_time");
							{
								serializer.text(room.update_time == null?"":room.update_time);
							}
							serializer.endTag(null, "update_time");
							serializer.startTag(null, "room_status");
							{
								serializer.text(room.room_status == null?"0":room.room_status);
							}
							serializer.endTag(null, "room_status");
							
							// 图片列表
							serializer.startTag(null, "resource");
							{
								if(room.resource != null && room.resource.size() > 0){
									for(NFile file : room.resource){
										serializer.startTag(null, "file");
										{
											serializer.attribute(null, "type", file.type == null?"":file.type);
											serializer.attribute(null, "md5", file.md5 == null?"":file.md5);
											serializer.attribute(null, "update_time", file.update_time == null?"":file.update_time);
											serializer.attribute(null, "status", file.status == null?"":file.status);
											serializer.text(file.path);
										}
										serializer.endTag(null, "file");
									}
								}
							}
							serializer.endTag(null, "resource");
						}
						serializer.endTag(null, "room");
					}
				}
			}
		}
		serializer.endTag(null, "room_list");
	
		serializer.endDocument();
		
	}
	
	/**
	 * Finds a stored room whose id equals nr.room_id and then marks nr itself. Its room_status
	 * becomes "1", and each file moves to its deleted code: "0" or "1" become "5", "3" becomes
	 * "4", and other codes are unchanged. The list saved is the cached one, so the marks reach the
	 * file when nr is the cached instance. The save runs even when no room matched.
	 */
	public void deleteRoom(NRoom nr){
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms != null && rooms.nRooms.size() > 0){
			for(NRoom n : rooms.nRooms){
				if(n.room_id.equals( nr.room_id)){
					nr.room_status = "1";
					List<NFile> fs = nr.resource;
					if( fs!= null && fs.size()>0){
						for(NFile nf : fs){
							if(PS_FIRST.equals(nf.status) || PS_MUTIPLE.equals(nf.status)){
								nf.status = PS_UPLOAD_DELETE;
							}else if(PS_UNUPLOAD.equals(nf.status)){
								nf.status = PS_UNUPLOAD_DELETE;
							}
						}
					}
					break;
				}
			}
			
		}
		saveRoomList(rooms);
	}
	
	/**
	 * In each room, marks the first file whose path equals f: "3" becomes "4" and any other status
	 * becomes "5". Room status is left as it is, and nothing is saved when the list has no rooms.
	 */
	public void deletePhoto(String f){
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms != null && rooms.nRooms.size() > 0){
			for(NRoom nr : rooms.nRooms){
				if(nr.resource != null && nr.resource.size() > 0){
					for(NFile nf : nr.resource){
						if(f.equals(nf.path)){
							if(PS_UNUPLOAD.equals(nf.status)){
								nf.status = PS_UNUPLOAD_DELETE;
							}else{
								nf.status = PS_UPLOAD_DELETE;
							}
							break;
						}
					}
				}
			}
			saveRoomList(rooms);
		}
	}
	
	/**
	 * True as soon as any file in any room, deleted room or not, has status "3".
	 */
	public boolean checkUnupload(){
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms != null && rooms.nRooms.size() > 0){
			for(NRoom nr : rooms.nRooms){
				if(nr.resource != null && nr.resource.size() > 0){
					for(NFile nf : nr.resource){
						if( PS_UNUPLOAD.equals(nf.status)){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * True when no room has room_status "0"; this includes an empty or missing list.
	 */
	public boolean checkDelAll(){
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms != null && rooms.nRooms.size() > 0){
			for(NRoom nr : rooms.nRooms){
				if("0".equals(nr.room_status)) return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds a display name for a new room of the given style. With no rooms, or no room whose
	 * room_style equals type, the type itself is returned unchecked. Otherwise the count of such
	 * rooms is appended and raised until no room_name matches. For example, type "Kitchen" with
	 * two rooms named "Kitchen" and "Kitchen.2" tries "Kitchen.2" first and returns "Kitchen.3".
	 */
	public String getRoomName(String type){
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms==null || rooms.nRooms.size()==0) return type;
		int size = rooms.getSize(type);
		String tempName = type;
		if(size != 0){
			tempName = new StringBuffer(type).append(".").append(size).toString();
			while(existName(rooms.nRooms, tempName)){
				size ++;
				tempName = new StringBuffer(type).append(".").append(size).toString();
			}
		}
		return tempName;
	}
	
	/**
	 * Starts from the bare type and appends ".1", ".2" and so on until no file path contains the
	 * candidate. With paths ".../Plan.png" and ".../Plan.1.png" and type "Plan", both "Plan" and
	 * "Plan.1" match, so "Plan.2" is returned.
	 */
	public String getMeasurePhotoName(List<NFile> list,String type){
		int size = 0;
		String tempName = type;
		while(existMeasurePhotoName(list, tempName)){
			size ++;
			tempName = new StringBuffer(type).append(".").append(size).toString();
		}
		return tempName;
	}
	
	/**
	 * Substring match on the full path, not an exact name match; a null list never matches.
	 */
	private boolean existMeasurePhotoName(List<NFile> nfl,String name){
		if(nfl != null){
			for (NFile file : nfl) {
				if(file.path.contains( name))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Exact match against room_name; ns must not be null.
	 */
	private boolean existName(List<NRoom> ns,String name){
		for(NRoom nr : ns){
			if(name.equals(nr.room_name)) return true;
		}
		return false;
	}
	
	/**
	 * Appends without checking for an existing room_id, saves at once and returns the same object.
	 */
	public NRoom addRoom(NRoom nr){
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms == null) rooms.nRooms = new ArrayList<NRoom>();
		rooms.nRooms.add(nr);
		saveRoomList(rooms);
		
		return nr;
	}
	
	/**
	 * Sets the status of the first file whose path equals f in each room, and saves after each
	 * change.
	 */
	public void setPhotoStatus(String f,String status){
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms != null && rooms.nRooms.size() > 0){
			for(NRoom nr : rooms.nRooms){
				if(nr.resource != null && nr.resource.size() > 0){
					for(NFile nf : nr.resource){
						if(f.equals(nf.path)==true){
							nf.status = status;
							saveRoomList(rooms);
							break;
						}
					}
				}
			}
		}
	}
	
	public void updateVersion(String version){
		if(rooms == null) rooms = getRoomList();
		rooms.version = version;
		saveRoomList(rooms);
	}
	
	/**
	 * Newline characters are stripped from the stored version before it is returned.
	 */
	public String getVersion(){
		if(rooms == null) rooms = getRoomList();
		return rooms.version.replace("\n", "");
	}

	/**
	 * True when some file has path p and status "0" or "1".
	 */
	public boolean getPhotoStatus(String p){
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms != null && rooms.nRooms.size() > 0){
			for(NRoom nr : rooms.nRooms){
				if(nr.resource != null && nr.resource.size() > 0){
					for(NFile nf : nr.resource){
						if(p.equals(nf.path) 
								&& (PS_FIRST.equals(nf.status) || PS_MUTIPLE.equals(nf.status))){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * In-memory form of the room-list file. nRooms stays null until a parse reaches the closing
	 * room_list tag or a method creates the list.
	 */
	public static class Rooms {
		
		public List<NRoom> nRooms;
		public String report;
		/**
		 * Static, so every Rooms instance shares it and NRoom.getCid reads it; each parse,
		 * buildIndex and mergeTemp's parse overwrite it.
		 */
		public static String customer_id;
		public String version;
		public String create_time;
		
		@Override
		public String toString() {
			return "Rooms [room_list=" + nRooms + ", customer_id="
					+ customer_id + ", version=" + version + ", create_time="
					+ create_time + "]";
		}

		/**
		 * Counts rooms whose room_style, not room_type, equals type, and returns 0 for a null or
		 * empty list. getRoomName uses the count as its starting suffix.
		 */
		public int getSize(String type){
			if(nRooms != null && nRooms.size() != 0){
				int size = 0;
				for (NRoom nr : nRooms) {
					if(type.equals(nr.room_style)){
						size++;
					}
				}
				return size;
			}
			return 0;
		}
		
		/**
		 * One room entry. room_status "0" marks an active room: getPhotoSummary and checkDelAll
		 * test for it, deleteRoom sets "1", and updateRoom and dataRecovery set it back to "0".
		 */
		public static class NRoom {
			public  String room_id ;
			public  String room_name ;
			public  String room_type ;
			public  String room_style ;
			public  String created_by ;
			public  String update_time ;
			public  String room_status = "0";
			public List<NFile> resource;
			
			public NRoom() {
			}

			/**
			 * The parameter order puts room_style before room_type, the reverse of the field
			 * order.
			 */
			public NRoom(String room_id, String room_name,
					String room_style, String room_type) {
				this.room_id = room_id;
				this.room_name = room_name;
				this.room_type = room_type;
				this.room_style = room_style;
			}

			/**
			 * Returns the static Rooms.customer_id, which is whatever the last parse or index
			 * build stored, not a value held per room.
			 */
			public String getCid() {
				return customer_id;
			}
			
			@Override
			public String toString() {
				return "NRoom [room_id=" + room_id + ", room_name=" + room_name
						+ ", room_type=" + room_type + ", room_style="
						+ room_style + ", created_by=" + created_by
						+ ", update_time=" + update_time + ", room_status="
						+ room_status + ", resource=" + resource + "]";
			}

			/**
			 * One photo entry. Where this class creates entries, type is "1" for xtd files and "4"
			 * otherwise, and status uses the PS_ codes.
			 */
			public static class NFile {
				public  String type ;
				public  String md5 ;
				public  String update_time ;
				public  String status ;
				/**
				 * Code in the enclosing class reads and writes path directly; code outside it goes
				 * through the accessors.
				 */
				private String path ;
				
				@Override
				public String toString() {
					return "NFile [type=" + type + ", md5=" + md5
							+ ", update_time=" + update_time + ", status="
							+ status + ", path=" + path + "]";
				}

				public String getPath() {
					return path;
				}

				public void setPath(String path) {
					this.path = path;
				}
				
			}
			
		}
		
	}
	
	/**
	 * Adds photo path s to nr unless it is already there, then copies nr into the stored room
	 * through updateRoom, which also saves. A drawing (draw true) goes to index 0 with status "0";
	 * other photos are appended with status "3". thisRoomExistPhoto may remove a stale entry
	 * first, so a drawing found at a later position, or a photo marked deleted, is added again as
	 * a new entry.
	 */
	public void addFile2Room(NRoom nr,String s,boolean draw){
		if(nr.resource == null)	nr.resource = new ArrayList<NFile>();
		if(!thisRoomExistPhoto(nr, s, draw)){
			NFile nf = new NFile();
			if(DrawUtil.isXtdFile(s, false)){
				nf.type = "1";
			}else{
				nf.type = "4";
			}
			nf.path = s;
			if(draw){
				nr.resource.add(0, nf);//截屏放在第一个
				nf.status = "0";
			}else{
				nr.resource.add(nf);
				nf.status = "3";
			}
		}
		updateRoom(nr);

	}
	
	/**
	 * Looks for the first file whose path equals s and returns true only when that entry can stay.
	 * If draw is set and the entry is not first, or the entry carries "4" or "5", it is removed
	 * from nr.resource and false is returned so that the caller adds it again. The removal runs
	 * after the loop, so the list is not changed while it is being iterated.
	 */
	public boolean thisRoomExistPhoto(NRoom nr,String s,boolean draw){
		List<NFile> toDel = new ArrayList<NFile>();
		boolean result = false;
		if(nr != null && nr.resource != null&& nr.resource.size() > 0){
			for(NFile nf : nr.resource){
				if(nf.path.equals(s)){
					result = true;
					if(draw && (nr.resource.indexOf( nf ) > 0) || nf.status.equals(PS_UPLOAD_DELETE) || nf.status.equals(PS_UNUPLOAD_DELETE)){
						toDel.add(nf);//底图不在首位或已标记删除，移除后重新添加
						result = false;
					}
					break;
				}
			}
			if(toDel.size() > 0) nr.resource.removeAll(toDel);
		}
		return result;
	}
	
	/****************************
	 * 客户模块
	 */
	
	/** 照片文件过滤器（png、jpg、xtd） */
	FileFilter PhotoFilter = new FileFilter() {
		// The suffix check runs on the whole absolute path and is case-sensitive, so a ".PNG" file
		// is skipped; buildIndex, merge and addPhoto2Room list photos through this filter.
		public boolean accept(File pathname) {
			String suffix = pathname.getAbsolutePath();
			return suffix.endsWith(".png") || suffix.endsWith(".jpg") || suffix.endsWith(".xtd");
		}
	};
	
	/**
	 * Returns the saved customer XML if it exists. Otherwise it builds one from the stored
	 * customer and saves it. An unknown cid gives an empty string, which is not saved. Values are
	 * XML-escaped as they are appended.
	 */
	public static String createCustomerXML(String cid,boolean bIsTemp){
		//保存在客户文件夹
		String pDir = FileUtil.getCuurentUserCustomerPath();
		// Temp customers keep their XML in the temp root rather than in the user's customer
		// directory.
		if(bIsTemp){
			pDir = FileUtil.getTempRootPath();
		}
	
		String filename = cid + ".xml";

		File dir = new File(pDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String xml = FileUtil.getFromLocal(pDir, filename);
		// Only a null read builds a new record; a file that exists is returned as it was read.
		// shopname and ccomment are always written empty.
		if(xml == null){
			Customer c= getCustomer(cid);
			StringBuffer sb = new StringBuffer();
			if(c != null){
				String username = YFConfig.instance().get("userName", "");
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><mobileapi>");
				sb.append("<customer_id>").append(xmlEsc(c.getCid())).append("</customer_id>");
				sb.append("<username>").append(xmlEsc(username)).append("</username>");
				sb.append("<shopname>").append("").append("</shopname>");
				sb.append("<cname>").append(xmlEsc(c.getCname())).append("</cname>");
				sb.append("<csex>").append(xmlEsc(c.getCsex())).append("</csex>");
				sb.append("<ctel>").append(xmlEsc(c.getCtel())).append("</ctel>");
				sb.append("<caddr>").append(xmlEsc(c.getCaddr())).append("</caddr>");
				sb.append("<loupan>").append(xmlEsc(c.getLoupan())).append("</loupan>");
				sb.append("<gps>").append(xmlEsc(c.getGps())).append("</gps>");
				sb.append("<cstatus>").append(xmlEsc(c.getCstatus())).append("</cstatus>");
				sb.append("<ccomment>").append("").append("</ccomment>");
				sb.append("</mobileapi>");
				FileUtil.save2Local(sb.toString(), pDir, filename,false);
			}
			xml = sb.toString();
		}
		return xml;
	}
	
	/**
	 * Always rebuilds the record from c and overwrites the saved file, unlike the cid overload,
	 * which reuses an existing file.
	 */
	public static void createCustomerXML(Customer c,boolean bIsTemp){
		String pDir = FileUtil.getCuurentUserCustomerPath();
		if(bIsTemp){
			pDir = FileUtil.getTempRootPath();
		}
		String filename = c.getCid() + ".xml";

		File dir = new File(pDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		StringBuffer sb = new StringBuffer();
		if(c != null){
			String username = YFConfig.instance().get("userName", "");
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><mobileapi>");
			sb.append("<customer_id>").append(xmlEsc(c.getCid())).append("</customer_id>");
			sb.append("<username>").append(xmlEsc(username)).append("</username>");
			sb.append("<shopname>").append("").append("</shopname>");
			sb.append("<cname>").append(xmlEsc(c.getCname())).append("</cname>");
			sb.append("<csex>").append(xmlEsc(c.getCsex())).append("</csex>");
			sb.append("<ctel>").append(xmlEsc(c.getCtel())).append("</ctel>");
			sb.append("<caddr>").append(xmlEsc(c.getCaddr())).append("</caddr>");
			sb.append("<loupan>").append(xmlEsc(c.getLoupan())).append("</loupan>");
			sb.append("<gps>").append(xmlEsc(c.getGps())).append("</gps>");
			sb.append("<cstatus>").append(xmlEsc(c.getCstatus())).append("</cstatus>");
			sb.append("<ccomment>").append("").append("</ccomment>");
			sb.append("</mobileapi>");
			FileUtil.save2Local(sb.toString(), pDir, filename,false);
		}
	}
	
	/**
	 * String.valueOf turns null into the text "null", and htmlEncode escapes characters such as <,
	 * > and &, so values cannot break the markup.
	 */
	private static String xmlEsc(Object o) {
		return TextUtils.htmlEncode(String.valueOf(o));
	}
	
	/**
	 * Writes the same elements as the string builders.
	 */
	public static void writeCustomerXML(Customer c,BufferedWriter writer) throws Exception {
		// Values here pass through the serializer, which escapes them itself; only ctel is guarded
		// against null.
		String username = YFConfig.instance().get("userName", "");
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("utf-8", true);
		
			serializer.startTag(null, "mobileapi");
			
				serializer.startTag(null, "customer_id");
				serializer.text(c.getCid());
				serializer.endTag(null, "customer_id");
				
				serializer.startTag(null, "username");
				serializer.text(username);
				serializer.endTag(null, "username");
				
				serializer.startTag(null, "shopname");
				serializer.text("");
				serializer.endTag(null, "shopname");
				
				serializer.startTag(null, "cname");
				serializer.text(c.getCname());
				serializer.endTag(null, "cname");
				
				serializer.startTag(null, "csex");
				serializer.text(c.getCsex());
				serializer.endTag(null, "csex");
				
				serializer.startTag(null, "ctel");
				serializer.text(c.getCtel() == null ? "" : c.getCtel());
				serializer.endTag(null, "ctel");
				
				serializer.startTag(null, "caddr");
				serializer.text(c.getCaddr());
				serializer.endTag(null, "caddr");
				
				serializer.startTag(null, "loupan");
				serializer.text(c.getLoupan());
				serializer.endTag(null, "loupan");
				
				serializer.startTag(null, "gps");
				serializer.text(c.getGps());
				serializer.endTag(null, "gps");
				
				serializer.startTag(null, "cstatus");
				serializer.text(c.getCstatus());
				serializer.endTag(null, "cstatus");
				
				serializer.startTag(null, "ccomment");
				serializer.text("");
				serializer.endTag(null, "ccomment");
				
			serializer.endTag(null, "mobileapi");
		
		serializer.endDocument();
		
	}
	
	/**
	 * 将传递的xml文件转换成customer对象
	 */
	public static Customer parseXML2Customer(String xmlpath){
		// Reads the file at xmlpath, and a null or empty read gives null. The first next() skips
		// the start-document event. Only customer fields are copied, so username and shopname are
		// ignored. A parse or read error returns null rather than a partly filled customer.
		String xml = FileUtil.getFromLocal(xmlpath);
		Customer customer = null;
		
		if(xml!=null&&!"".equals(xml)){
			try{
				customer = new Customer();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new StringReader(xml));
				int eventType = parser.next();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if("customer_id".equals(parser.getName())){
							String id = parser.nextText();
							customer.setCid(id);
						}else if("cname".equals(parser.getName())){
							String cname = parser.nextText();
							customer.setCname(cname);
						}else if("csex".equals(parser.getName())){
							String csex = parser.nextText();
							customer.setCsex(csex);
						}else if("ctel".equals(parser.getName())){
							String ctel = parser.nextText();
							customer.setCtel(ctel);
						}else if("caddr".equals(parser.getName())){
							String caddr = parser.nextText();
							customer.setCaddr(caddr);
						}else if("loupan".equals(parser.getName())){
							String loupan = parser.nextText();
							customer.setLoupan(loupan);
						}else if("gps".equals(parser.getName())){
							String gps = parser.nextText();
							customer.setGps(gps);
						}else if("cstatus".equals(parser.getName())){
							String cstatus = parser.nextText();
							customer.setCstatus(cstatus);
						}
						break;
					}
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				customer = null;
			} catch (IOException e) {
				e.printStackTrace();
				customer = null;
			}
		}
		return customer;
	}
	
	/**
	 * Posts the customer XML, either read from disk or built by createCustomerXML, as text/xml to
	 * the URL stored under Key.KEY_URL_UPLOAD_CUSTOMER. An empty result, as for an unknown cid,
	 * sends nothing. The handler only passes the response on to its parent.
	 */
	public static void uploadCustomer(String cid,boolean bIsTemp){
		AsyncHttpClient client = new AsyncHttpClient();
		String xmlParam = RoomController.createCustomerXML(cid,bIsTemp);
		if(!TextUtils.isEmpty(xmlParam)){
		HttpEntity entity = null;
			try {
				entity = new StringEntity(xmlParam, "UTF-8");
			} catch (UnsupportedCharsetException e) {
			}
			client.post("RoomController",
					YFConfig.instance().get(Key.KEY_URL_UPLOAD_CUSTOMER, ""), entity,
					"text/xml;charset=utf-8", new StringMessageHandler() {
						@Override
						public void onSuccess(String response) {
						super.onSuccess(response);
						}
					});
		}
	}
    
	/**
	 * Linear search over local and temp customers for an equal cid. Temp customers come first in
	 * the list, so a temp customer wins when both share an id. Returns null when nothing matches
	 * or nothing loads.
	 */
	public static Customer getCustomer(String cid){
		List<Customer> bases = getALLCustomers(true);
		if (bases == null || bases.size() <= 0)	return null;
			for (Customer c : bases) {
				if (cid.equals(c.getCid())) {
					return c;
			}
		}
		return null;
	}
	
	/**
	 * Temp customers are inserted at the front of the local list. If loading throws, the message
	 * is printed and the list as built so far, possibly null, is returned.
	 */
	public static List<Customer> getALLCustomers(boolean includeTemp){
		List<Customer> bases = null;
		try {
			bases = TaskActivity.getLocalCustomers();
			if(includeTemp){
				List<Customer> temps = TempCustomerActivity.getTempCustomers();
				if(bases == null){
					bases = temps;
				}else if(temps.size() > 0){
					bases.addAll(0, temps);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("客户信息获取失败");
		}
		return bases;
	}
	
	/**
	 * Returns the temp list itself when bases is null or empty; otherwise it inserts the temps at
	 * the front of the caller's list and returns that list.
	 */
	public static List<Customer> appendTempCustomer(List<Customer> bases){
		List<Customer> temps = TempCustomerActivity.getTempCustomers();
		if(bases == null || bases.size() == 0){
			bases = temps;
		}else if(temps.size() > 0){
			bases.addAll(0, temps);
		}
		return bases;
	}
	
	/**
	 * Copies cr's fields into the stored room with the same room_id and sets that room's status to
	 * "0", so updating a deleted room restores it. The resource list is assigned by reference, so
	 * both rooms share one list. The save runs whenever the list is not empty, even if no id
	 * matched.
	 */
	public void updateRoom(NRoom cr){
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms != null && rooms.nRooms.size() > 0){
			for(NRoom nr : rooms.nRooms){
				if(nr.room_id.equals(cr.room_id)){
					nr.room_name = cr.room_name;
					nr.room_type = cr.room_type;
					nr.room_style = cr.room_style;
					nr.created_by = cr.created_by;
					nr.update_time = cr.update_time;
					nr.resource = cr.resource;
					nr.room_status = "0";
					break;
				}
			}
			saveRoomList(rooms);
		}
	}
	
	//[0]"照片总数"  [1]"已上传"
	public int[] getPhotoSummary(){
		// Counts photos in active rooms (status "0"), skipping files marked "4" or "5" or with an
		// empty path; the second number counts those with status "0" or "1". Example: files with
		// statuses "3", "0" and "5" give {2, 1}. An empty list gives {0, 0}.
		int sum = 0;
		int up = 0;
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms == null || rooms.nRooms.size() == 0) return new int[2];
		for (NRoom nr : rooms.nRooms) {
			if("0".equals(nr.room_status)){
				if(nr.resource != null && nr.resource.size() > 0){
					for(NFile nf : nr.resource){
						if(PS_UNUPLOAD_DELETE.equals(nf.status) || PS_UPLOAD_DELETE.equals(nf.status) || TextUtils.isEmpty(nf.path)){}
						else{
							sum++;
							if(PS_FIRST.equals(nf.status) || PS_MUTIPLE.equals(nf.status)){
								up++;
							}
						}
					}
				}
			}
		}
		return new int[]{sum,up};
	}
	
	public int[] getPhotoSummary(NRoom nr){
		int sum = 0;
		int up = 0;
		// Same counts as the whole-list version, for one room; a null room gives {0, 0}.
		if(nr == null) return new int[2];//房间已删除，
		if("0".equals(nr.room_status)){
			if(nr.resource != null && nr.resource.size() > 0){
				for(NFile nf : nr.resource){
					if(PS_UNUPLOAD_DELETE.equals(nf.status) || PS_UPLOAD_DELETE.equals(nf.status) || TextUtils.isEmpty(nf.path)){}
					else{
						sum++;
						if(PS_FIRST.equals(nf.status) || PS_MUTIPLE.equals(nf.status)){
							up++;
						}
					}
				}
			}
		}
		return new int[]{sum,up};
	}
	
	public int[] getPhotoSummary(String roomId){
		// Same counts for the first room with this id; no match gives {0, 0}.
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms == null || rooms.nRooms.size() == 0) return new int[2];
		int sum = 0;
		int up = 0;
		for (NRoom nr : rooms.nRooms) {
			if(roomId.equals(nr.room_id)){
				if("0".equals(nr.room_status)){
					if(nr.resource != null && nr.resource.size() > 0){
						for(NFile nf : nr.resource){
							if(PS_UNUPLOAD_DELETE.equals(nf.status) || PS_UPLOAD_DELETE.equals(nf.status) || TextUtils.isEmpty(nf.path)){}
							else{
								sum++;
								if(PS_FIRST.equals(nf.status) || PS_MUTIPLE.equals(nf.status)){
									up++;
								}
							}
						}
					}
				}
				break;
			}
		}
		return new int[]{sum,up};
	}
	
	public String getOldVersion(){
		// A missing or empty ver.property value becomes "0".
		String ver= FileUtil.getFromLocal(FILE_PATH,versionFile);
		if(TextUtils.isEmpty(ver)) ver = "0";
		return ver;
	}
	
	public boolean buildIndex(){
		if( !isExistRoomListFile()){
			return buildIndex(true);
		}
		return false;
	}
	
	public boolean buildIndex(boolean isCover){
		// Regenerates room entries from RoomHandler.getAllRooms for FILE_PATH and from the photos
		// in each room directory. The cid is turned into a numeric PhotoDB key: when it is longer
		// than 10 characters its first 4 are dropped, so "1234567890123" becomes 567890123. A
		// non-numeric result returns false with nothing written. A photo whose path maps to "true"
		// gets "0", any other gets "3". Scanned rooms are appended to the cached list without
		// checking for an existing room_id.
		if(isCover && cid != null){
			System.out.println("建立room-list索引文件");
			int nid;
			try {
				if(cid.length() > 10){
					nid = Integer.parseInt( cid.substring(4));
				}else{
					nid = Integer.parseInt(cid);
				}
			} catch (NumberFormatException e) {
				return false;
			}
			Map<String, String> mapStatus = PhotoDB.getInstance().getMapConfig(nid);
			if(rooms == null)	rooms = getRoomList();
			rooms.version = getOldVersion();
			Rooms.customer_id = cid;
			Map<String, List<Room>> maps = RoomHandler.getAllRooms(FILE_PATH);
			for (String s : maps.keySet()) {
				List<Room> rs = maps.get(s);
				if(rs != null && rs.size() > 0){
					if(rooms.nRooms == null)	rooms.nRooms = new ArrayList<NRoom>();
					for (Room r : rs) {
						NRoom nr = new NRoom();
						nr.room_id = r.getRoomId();
						nr.room_name = r.getName();
						nr.room_style = r.getRoomType();
						nr.room_type = r.getTypeId();
						nr.room_status = "0";
						File root = new File(FILE_PATH + "/" + nr.room_id);
						if (root.exists()) {
							File[] pics = root.listFiles(PhotoFilter);
							if (pics != null && pics.length > 0) {
								nr.resource = new ArrayList<NRoom.NFile>();
								for (File p : pics) {
									NFile nf = new NFile();
									nf.path = p.getAbsolutePath();
									if(mapStatus.containsKey(nf.path) && "true".equals(mapStatus.get(nf.path))){
										nf.status = PS_FIRST;
									}else{
										nf.status = PS_UNUPLOAD;
									}
									nr.resource.add(nf);
								}
							}
						}
						rooms.nRooms.add(nr);
					}
				}
			}
			saveRoomList(rooms);
			return true;
		}
		return false;
	}
	
	/**
	 * Merges another list into this one. A room already present by room_id gains the other list's
	 * files whose paths it lacks, and an unknown room is appended as the same object. Then every
	 * room directory is scanned, and photos not yet listed are added with status "0", so files on
	 * disk but absent from both lists count as uploaded. The result is saved.
	 */
	public void merge(Rooms old){
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms == null || rooms.nRooms.size() == 0)  rooms.nRooms = new ArrayList<NRoom>();
		if(old.nRooms != null && old.nRooms.size() > 0){
			for (NRoom nr : old.nRooms) {
				//判断是否已存在
				Object[] rel = isExistRoom(rooms.nRooms,nr);
				if((Boolean)(rel[0])){//存在,照片处理
					NRoom nm = rooms.nRooms.get((Integer) rel[1]);
					if(nr.resource != null && nr.resource.size() > 0){
						if(nm.resource == null) nm.resource = new ArrayList<NFile>();
						for (NFile nf : nr.resource) {
							if(!isExistFile(nm,nf.path)){
								// nm.resource is created above for an existing room with no photos,
								// so add has a list to go into.
								nm.resource.add(nf);
							}
						}
					}
				}else{
					rooms.nRooms.add(nr);//创建room
				}
			}
		}
		
		if(rooms.nRooms != null && rooms.nRooms.size() > 0){
			for (NRoom nrr : rooms.nRooms) {
				String dir = FILE_PATH + "/" + nrr.room_id; 
				File fileDir = new File(dir);
				if(fileDir.exists()){
					File[] pPaths = fileDir.listFiles(PhotoFilter);
					if(pPaths != null && pPaths.length > 0){
						for (File ff : pPaths) {
							String sPath = ff.getAbsolutePath();
							if(!isExistFile(nrr, sPath)){
								NFile nf = new NFile();
								nf.type = "4";
								if(DrawUtil.isXtdFile(sPath, false)){
									nf.type = "1";
								}
								nf.path= ff.getAbsolutePath();
								nf.status = PS_FIRST;
								if(nrr.resource == null)	nrr.resource = new ArrayList<NRoom.NFile>();
								nrr.resource.add(nf);
							}
						}
					}
				}
			}
		}
		saveRoomList(rooms);
	}
	
	
	public void mergeTemp(String tempCid){
		// Pulls a temp customer's rooms into this customer. Files in the temp list keep "4" or
		// "5", and all others become "3" so they are uploaded again. Each path has the temp
		// directory prefix replaced by this customer's room directory, so "<temp
		// root>/T1/r1/a.jpg" becomes "<user room path>/C9/r1/a.jpg". Rooms are appended without an
		// id check. Only the recorded paths change; this method does not move the files
		// themselves.
		String path = new StringBuffer(FileUtil.getTempRootPath()).append("/").append(tempCid).append("/").append(tempCid).append(".roomlist.xml").toString();
		String xmlStr = FileUtil.getFromLocal(path);
		Rooms temp = getRoomList(tempCid, xmlStr);
		
		String srcPath = new StringBuffer(FileUtil.getTempRootPath()).append("/").append(tempCid).toString();
		String dstPath = new StringBuffer(FileUtil.getCuurentUserRoomPath()).append("/").append(cid).toString();
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms == null || rooms.nRooms.size() == 0)  rooms.nRooms = new ArrayList<NRoom>();
		if(temp.nRooms != null && temp.nRooms.size() > 0){
			for (NRoom nr : temp.nRooms) {
				if(nr.resource != null && nr.resource.size() > 0){
					for (NFile nf : nr.resource) {
						//已标记删除的照片保持原状态，其余都改为未上传
						if( PS_UNUPLOAD_DELETE.equals(nf.status) || PS_UPLOAD_DELETE.equals(nf.status))
						{
							//原样
						}else{
							nf.status = PS_UNUPLOAD;
						}
						nf.path = nf.path.replace(srcPath, dstPath);
					}
				}
				rooms.nRooms.add(nr);
			}
		}
		saveRoomList(rooms);
	}
	
	public int[] dataRecovery(){
		// Rebuilds the list from disk, undoes deletions and returns {rooms recovered, photos
		// recovered}. Each subdirectory except MeasureClarificaiton is treated as a room_id: an
		// unknown one becomes a new room with a default name and is counted, and unlisted photos
		// are added as "3" and counted. Then every room at status "1" is reactivated and counted.
		// Entries whose file is missing or empty are dropped, and files at "4", "5" or "0" are
		// reset to "3" and counted. For example, one deleted room holding one uploaded photo gives
		// {1, 1}.
		int recoverRoomNum = 0;
		int recoverPhotoNum = 0;
		if(rooms == null) rooms = getRoomList();
		File fileDir = new File(FILE_PATH);
		if(fileDir.exists()){
			File[] root = fileDir.listFiles();
			if (root != null && root.length > 0) {
				if(rooms.nRooms == null) rooms.nRooms = new ArrayList<NRoom>();
				for (File file : root) {
					if(file.isDirectory() && ! "MeasureClarificaiton".equals( file.getName())){
						NRoom nn = new NRoom();
						nn.room_id = file.getName();//验证room_id是否存在
						nn.room_type="73";
						nn.room_style="0";
						nn.room_name = Global.globalContext.getString(R.string.RoomController_0);
						Object[] result = isExistRoom(rooms.nRooms, nn);
						if((Boolean)result[0]){//room存在 添加照片
							NRoom cRoom = rooms.nRooms.get((Integer)result[1]);
							recoverPhotoNum = addPhoto2Room(cRoom,file,recoverPhotoNum);
						}else{
							rooms.nRooms.add(nn);
							recoverRoomNum ++ ;
							recoverPhotoNum = addPhoto2Room(nn,file,recoverPhotoNum);
						}
					}
				}
			}
		}
		if(rooms.nRooms != null && rooms.nRooms.size() > 0 ){
			for(NRoom nr : rooms.nRooms){
				if("1".equals(nr.room_status)){
					nr.room_status = "0";
					recoverRoomNum ++;
				}
				if(nr.resource != null && nr.resource.size() > 0){
					List<NFile> toDelFiles = new ArrayList<RoomController.Rooms.NRoom.NFile>();
					for (NFile nf : nr.resource) {
						
						File file = new File( nf.path);
						if(!file.exists() || file.length() == 0){
							toDelFiles.add(nf);
							// A zero-length file is removed from disk as well as from the list.
							if(file.length() == 0) file.delete();
						}else{
							if(PS_UNUPLOAD_DELETE.equals(nf.status) || PS_UPLOAD_DELETE.equals(nf.status) || PS_FIRST.equals(nf.status)){
								nf.status = PS_UNUPLOAD;
								recoverPhotoNum++;
							}
						}
					}
					if(toDelFiles.size() >0){
						nr.resource.removeAll( toDelFiles);
					}
				}
			}
			saveRoomList(rooms);
		}
		return new int[]{recoverRoomNum,recoverPhotoNum};
	}
	
	public String dataBackup(String destZipName) throws IOException{
		// Zips the customer directory's top-level entries into FILE_PATH/destZipName, skipping
		// names that end in "zip" or "thumb" in any letter case. The callback answers true for
		// paths ending in zip, thumb or roomlist.xml, compared case-sensitively. Returns one of
		// two resource strings, chosen by whether anything was collected.
		File srcFile = new File(FILE_PATH);
		Collection<File> files = new HashSet<File>();
		File[] srcFileArr = srcFile.listFiles();//不包括上级目录和本目录
		if(srcFileArr != null && srcFileArr.length > 0){
			for (File file : srcFileArr) {
				if(file.getName().toLowerCase().endsWith("zip") ||file.getName().toLowerCase().endsWith("thumb")){
					//不备份压缩包
				}else{
					files.add(file);
				}
			}
		}
		String result = "";
		String des = new StringBuilder(FILE_PATH).append(File.separator).append(destZipName).toString();
		File destFile = new File(des);
		if(files.size() > 0){
			ZipUtil.zipFilesExcludeFile(files, destFile, new ZipUtil.ExcludeFileCallback() {
				
				@Override
				public boolean excludeFile(String filePath) {
					return filePath.endsWith("zip") || filePath.endsWith("thumb") || filePath.endsWith("roomlist.xml");
				}
			});
			result=Global.globalContext.getString(R.string.RoomController_1);
		}else{
			result=Global.globalContext.getString(R.string.RoomController_2);
		}
		return result;
	}
	
	private int addPhoto2Room(NRoom nrr,File file,int recoverPhotoNum){
		// Adds the photos in the directory that nrr does not list yet, with status "3", and
		// returns the running total raised by one per addition. Passing 2 with three new photos
		// returns 5.
		if(file.exists()){
			File[] fileArr = file.listFiles(PhotoFilter);
			if(fileArr != null && fileArr.length > 0){
				if(nrr.resource == null) nrr.resource = new ArrayList<NRoom.NFile>();
				for (File ff : fileArr) {
					String sFile = ff.getAbsolutePath();
					//照片是否存在
					if( !isExistFile(nrr, sFile)){
						recoverPhotoNum++;
						NFile nf = new NFile();
						if(DrawUtil.isXtdFile(sFile, false)){
							nf.type = "1";
						}else{
							nf.type = "4";
						}
						nf.path= ff.getAbsolutePath();
						nf.status = PS_UNUPLOAD;
						
						nrr.resource.add(nf);
					}
				}
			}
		}
		return recoverPhotoNum;
	}
	
	private boolean isExistFile(NRoom n,String f){
		// Exact path comparison, with no normalization.
		if(n.resource != null && n.resource.size() > 0){
			for (NFile file : n.resource) {
				if(file.path.equals(f)){
					return true;
				}
			}
		}
		return false;
	}
	
	private Object[] isExistRoom(List<NRoom> rs,NRoom r){
		// Returns {found, index} as a Boolean and an Integer. The index is 0 when nothing is
		// found, so callers must check element 0 first.
		if(rs.size() > 0){
			for(int i = 0; i < rs.size(); i++){
				NRoom nn = rs.get(i);
				if(nn.room_id.equals(r.room_id))
					return new Object[]{true,i};
			}
		}
		return new Object[]{false,0};
	}
	
	public List<File> getAvanaibleFiles(NRoom n,String filepath){
		// Collects files to hand on for a room. Entries marked "4" or "5", with an empty path, or
		// recognized by DrawUtil.isXtdFile with either flag value are left out.
		List<File> tempFIles = new ArrayList<File>();
		if(n.resource != null && n.resource.size() > 0){
			for (NFile nf : n.resource) {
				if(PS_UNUPLOAD_DELETE.equals(nf.status) || PS_UPLOAD_DELETE.equals(nf.status) || TextUtils.isEmpty(nf.path))
					continue;
				if(DrawUtil.isXtdFile(nf.path, false))
					continue;
				if(DrawUtil.isXtdFile(nf.path, true))
					continue;
				tempFIles.add(new File(nf.path));
			}
		}
		return tempFIles;
	}
	
	public List<String> getPhotosByRoomId(String roomid){
		// Returns the paths of the first room with this id, filtered like getAvanaibleFiles; the
		// list is empty when no room matches.
		List<String> result = new ArrayList<String>();
		if(rooms == null) rooms = getRoomList();
		
		if(rooms.nRooms != null && rooms.nRooms.size() > 0){
			for (NRoom nr : rooms.nRooms) {
				if(!nr.room_id.equals(roomid))	continue;
				if(nr.resource != null && nr.resource.size() > 0){
					for (NFile nf : nr.resource) {
						if(DrawUtil.isXtdFile(nf.path, true)
							||DrawUtil.isXtdFile(nf.path, false)
							||nf.status.equals(PS_UNUPLOAD_DELETE)
							|| nf.status.equals(PS_UPLOAD_DELETE)
							|| TextUtils.isEmpty(nf.path))
							continue;
						result.add(nf.path);
					}
				}
				break;
			}
		}
		return result;
	}
	
	public NRoom getRoomByRoomId(String roomid){
		// Returns the first room with this id, or null.
		if(rooms == null) rooms = getRoomList();
		if(rooms.nRooms != null && rooms.nRooms.size() > 0){
			for (NRoom nr : rooms.nRooms) {
				if(!nr.room_id.equals(roomid))	continue;
				else return nr;
			}
		}
		return null;
	}
	
	public boolean isUploadedByPhotoName(String roomid,String path){
		// True when that room lists path with status "0" or "1"; false for an unknown room.
		NRoom nr = getRoomByRoomId(roomid);
		if(nr != null && nr.resource != null && nr.resource.size() > 0){
			for (NFile nf : nr.resource) {
				if(path.equals(nf.path) && (nf.status.equals( PS_FIRST) || nf.status.equals( PS_MUTIPLE))) {
					return true;
				}
			}
		}
		return false;
	}
}
