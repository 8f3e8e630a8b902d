/*
 * Tracks per-photo upload flags in two stores: a properties file per cid, where each key is a file
 * name mapped to "true" or "false", and deprecated queries on a photo table in SQLite. Callers
 * share one instance. The file methods fill mPath's %s with the cid, read the whole file into a
 * map with readProperties, change the map and rewrite the whole file with writeProperties. Only
 * the no-argument getInstance sets mPath and only the Context one sets dbHelper, so each store
 * needs its own getInstance call first.
 */
package com.renlalio.cloudlib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlalio.cloudlib.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

public class PhotoDB {

	public static final String PHOTO_TABLENAME = "photo";
	public static final String PHOTO_STATUS = "status.properties";
	private YFDBHelper dbHelper;
	/**
	 * Single shared instance; whichever getInstance runs first decides whether it has a dbHelper.
	 */
	private static PhotoDB pDB;

	/**
	 * Format template with one %s for the cid, e.g. cid 7 gives <room path>/7/status.properties;
	 * it is static, so the instance and the static writeProperties(int, Map) share it.
	 */
	private static String mPath;

	public static PhotoDB getInstance() {
		if (pDB == null) {
			pDB = new PhotoDB();
		}

		// Recomputed on every call, even when the instance already exists, so the template follows
		// whatever room path FileUtil reports at that moment.
		mPath = FileUtil.getCuurentUserRoomPath() + "/%s/" + PHOTO_STATUS;

		return pDB;
	}

	private PhotoDB() {
	}

	/**
	 * Builds the helper only when no instance exists yet; if the no-argument getInstance ran
	 * first, this returns that instance, which has no dbHelper. mPath is not set here.
	 */
	public static PhotoDB getInstance(Context context) {
		if (pDB == null) {
			pDB = new PhotoDB(context);
		}
		return pDB;
	}

	private PhotoDB(Context context) {
		dbHelper = new YFDBHelper(context);
	}

	public String getmPath() {
		return mPath;
	}

	@Deprecated
	public void add(int cid, String fileName) {
		String filePath = String.format(mPath, cid);
		Map<String, String> map = readProperties(filePath);
		map.put(fileName, "false");

		writeProperties(filePath, map);
	}

	/**
	 * Overwrites any existing flag for fileName, unlike updateBatch.
	 */
	public void update(int cid, String fileName, boolean isUploaded) {
		String filePath = String.format(mPath, cid);
		Map<String, String> map = readProperties(filePath);
		map.put(fileName, isUploaded ? "true" : "false");

		writeProperties(filePath, map);
	}

	public void updateBatch(int cid, List<String> files, boolean isUploaded) {
		String filePath = String.format(mPath, cid);
		Map<String, String> map = readProperties(filePath);

		// Only adds names not yet present, so existing flags survive: with {a=true} and files [a,
		// b] marked false, the file ends as {a=true, b=false}.
		for (String fileName : files) {
			if (!map.containsKey(fileName)) {
				map.put(fileName, isUploaded ? "true" : "false");
			}
		}
		writeProperties(filePath, map);
	}

	public Map<String, String> getMapConfig(int cid) {
		String filePath = String.format(mPath, cid);
		return readProperties(filePath);
	}

	/**
	 * Any exception, including a missing file, is swallowed and yields an empty map, so the first
	 * update for a cid starts from nothing.
	 */
	public static Map<String, String> readProperties(String filePath) {
		Map<String, String> map = new HashMap<String, String>();
		Properties p = new Properties();
		InputStream in;
		try {
			in = new BufferedInputStream(new FileInputStream(filePath));
			p.load(in);
			Set<?> set = p.entrySet();
			for (Iterator<?> it = set.iterator(); it.hasNext();) {
				@SuppressWarnings("unchecked")
				Entry<String, String> entry = (Map.Entry<String, String>) it.next();
				// Keys beginning with # are dropped, and kept keys and values are trimmed before
				// they go into the map.
				if (!entry.getKey().toString().startsWith("#")) {
					map.put(entry.getKey().trim(), entry.getValue().trim());
				}
			}
		} catch (Exception e1) {
		}
		return map;
	}

	/**
	 * Replaces the whole file with the map's entries, so keys missing from the map are lost; the
	 * file is created first when absent.
	 */
	public static void writeProperties(String filePath, Map<String, String> map) {
		Properties prop = new Properties();
		InputStream fis = null;
		OutputStream fos = null;
		try {
			File f = new File(filePath);
			if (!f.exists()) {
				f.createNewFile();
			}

			fis = new FileInputStream(filePath);
			// Opening with append false truncates the file before the new contents are written.
			fos = new FileOutputStream(filePath, false);
			// copy map entries into properties
			Entry<?, ?>[] entries;
			Set<?> set = map.entrySet();
			entries = set.toArray(new Entry<?, ?>[set.size()]);
			for (int i = 0; i < entries.length; i++) {
				String keyi = (String) entries[i].getKey();
				String valuei = (String) entries[i].getValue();
				prop.setProperty(keyi, valuei);
			}

			// Properties.store writes the header text and a timestamp comment line before the
			// key=value lines; Properties.load skips those comment lines on the next read.
			prop.store(fos, "nothing marked");
			fos.flush();
		} catch (IOException e) {
			// I/O failures are only reported on stderr; callers get no signal.
			System.err.println("error occurred");
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Same rewrite as the path version, but the path comes from mPath, so getInstance() must have
	 * run before this static call.
	 */
	public static void writeProperties(int cid, Map<String, String> map) {
		Properties prop = new Properties();
		InputStream fis = null;
		OutputStream fos = null;
		try {
			String filePath = String.format(mPath, cid);
			File f = new File(filePath);
			if (!f.exists()) {
				f.createNewFile();
			}

			fis = new FileInputStream(filePath);
			fos = new FileOutputStream(filePath, false);
			// copy map entries into properties
			Entry<?, ?>[] entries;
			Set<?> set = map.entrySet();
			entries = set.toArray(new Entry<?, ?>[set.size()]);
			for (int i = 0; i < entries.length; i++) {
				String keyi = (String) entries[i].getKey();
				String valuei = (String) entries[i].getValue();
				prop.setProperty(keyi, valuei);
			}
			prop.store(fos, "nothing marked");
			fos.flush();
		} catch (IOException e) {
			System.err.println("error occurred");
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 图片是否存在
	 * 
	 * @param ptotoPath
	 */
	@Deprecated
	public boolean exist(String ptotoPath) {
		// Returns true when at least one photo row has exactly this path; the database is closed
		// after the query.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from " + PHOTO_TABLENAME + " where path=?";
		Cursor c = db.rawQuery(sql, new String[] { ptotoPath });
		boolean exist = c.moveToFirst();
		c.close();
		db.close();
		return exist;
	}

	@Deprecated
	public boolean needUpload(String ptotoPath) {
		// True only for a row with this path whose isUpload is 0.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from " + PHOTO_TABLENAME + " where path=? and isUpload=0";
		Cursor c = db.rawQuery(sql, new String[] { ptotoPath });
		boolean exist = c.moveToFirst();
		c.close();
		return exist;
	}

	@Deprecated
	public boolean isUploaded(String ptotoPath) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from " + PHOTO_TABLENAME + " where path=? and isUpload=1";
		Cursor c = db.rawQuery(sql, new String[] { ptotoPath });
		boolean exist = c.moveToFirst();
		c.close();
		db.close();
		return exist;
	}

	@Deprecated
	public void update(String photoPath, int success) {
		// Sets isUpload on every row with this path; no row is added when none matches.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "update " + PHOTO_TABLENAME + " set isUpload=? where path=?";
		db.execSQL(sql, new Object[] { success, photoPath });
		db.close();
	}

	/**
	 * 添加一条图片
	 * 
	 * @param photoPath
	 */
	@Deprecated
	public void add(String photoPath, int success) {
		// Inserts without checking exist first; cid is stored as an empty string.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into " + PHOTO_TABLENAME + "(path,isUpload,cid) values(?,?,\"\")";
		db.execSQL(sql, new Object[] { photoPath, success });
		db.close();
	}
}
