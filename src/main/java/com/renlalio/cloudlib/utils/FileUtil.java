/*
 * Builds every storage path the app uses, creating each folder as a side effect, and reads and
 * writes files under them. Per-user folders are named after the "userName" config value, which is
 * read on every call, so the same getter returns another folder once the user changes. Reads
 * report failure as null or an empty array, and writes report it as false, so no IOException
 * reaches callers. The recommend list and the room version are built on these helpers.
 */
package com.renlalio.cloudlib.utils;

import android.os.Environment;

import com.renlalio.common.YFConfig;
import com.renlalio.common.utils.FileOperateUtil;
import com.renlalio.common.utils.IOstreamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Program B's storage: everything lives under <external storage>/yfcloud/, one folder per user
 * (room, customer, order, recommend, cache) beside the shared tempclient, favor and crash folders.
 * Text files are UTF-8; a missing file reads as null.
 */
public class FileUtil {
	/**
	 * Name of the list file inside the current user's recommend folder; getRecommendList and
	 * saveRecommendList both use it.
	 */
	private static final String RECOMMEND_LIST = "recommend.list";

	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/yfcloud/";
	}

	/**
	 * Creates the folder and any missing parents, ignoring whether that worked, and returns the
	 * path unchanged.
	 */
	private static String dir(String path) {
		new File(path).mkdirs();
		return path;
	}

	private static String userPath(String sub) {
		String user = YFConfig.instance().get("userName", "");
		// An empty user name falls back to demo_user. For example, user "li" with sub "room" gives
		// <root>/yfcloud/li/room, with no trailing slash.
		return dir(getRootPath() + (user.length() == 0 ? "demo_user" : user) + "/" + sub);
	}

	public static String getTempRootPath() {
		return dir(getRootPath() + "tempclient");
	}

	public static String getCuurentUserRoomPath() {
		return userPath("room");
	}

	public static String getCuurentUserCustomerPath() {
		return userPath("customer");
	}

	public static String getCuurentUserOrderPath() {
		return userPath("order");
	}

	public static String getCuurentUserRemmendPath() {
		return userPath("recommend");
	}

	public static String getCurentUserCachePath() {
		return userPath("cache");
	}

	public static String getFavorImagePath() {
		return dir(getRootPath() + "favor");
	}

	public static File getCrashPath() {
		return new File(dir(getRootPath() + "crash"));
	}

	public static String getStringFromStream(InputStream is) {
		try {
			// Reads the whole stream into memory and decodes it as UTF-8; an IOException is logged
			// and gives null.
			return new String(IOstreamUtil.readBytesFromInputByteArrayOutputStream(is), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getFromLocal(File file) {
		// A folder or a missing path returns null before any stream is opened.
		if (!file.isFile())
			return null;
		try {
			return getStringFromStream(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}

	public static String getFromLocal(String path) {
		return getFromLocal(new File(path));
	}

	public static String getFromLocal(String dir, String name) {
		return getFromLocal(new File(dir, name));
	}

	/**
	 * The first line, read byte for byte (ISO-8859-1), so an encoded file can be decoded from it.
	 */
	public static String getFirstLineFromLocal(String path) {
		try {
			// ISO-8859-1 maps each byte to exactly one char, so an encoded file's bytes reach the
			// caller unchanged. The reader stops at the first line break.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "ISO-8859-1"));
			String line = reader.readLine();
			reader.close();
			return line;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The whole file, one char per byte.
	 */
	public static char[] getByteFromLocal(String path) {
		try {
			// Uses the same one-char-per-byte decoding as getFirstLineFromLocal; a failed read
			// gives an empty array, never null.
			return new String(IOstreamUtil.readBytesFromInputByteArrayOutputStream(new FileInputStream(path)), "ISO-8859-1")
					.toCharArray();
		} catch (IOException e) {
			return new char[0];
		}
	}

	public static boolean save2Local(byte[] content, String path, boolean append) {
		File file = new File(path);
		// A bare file name has no parent, so this check keeps mkdirs from being called on null.
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try {
			// With append false the file is replaced; with true the content is added at its end.
			FileOutputStream out = new FileOutputStream(file, append);
			out.write(content);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean save2Local(String content, String path, boolean append) {
		try {
			// Encodes as UTF-8, matching the decoding in getStringFromStream.
			return save2Local(content.getBytes("UTF-8"), path, append);
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean save2Local(String content, String dir, String name, boolean append) {
		return save2Local(content, new File(dir, name).getPath(), append);
	}

	/**
	 * Copies src to dst; an existing dst is kept unless overwrite is set.
	 */
	public static boolean copyfile(File src, File dst, boolean overwrite) {
		// Returns false without touching dst when src is not a regular file, or when dst exists
		// and overwrite is false.
		if (!src.isFile() || (dst.exists() && !overwrite))
			return false;
		try {
			// Reads all of src into memory, then lets save2Local replace dst and create its
			// folders.
			return save2Local(IOstreamUtil.readBytesFromInputByteArrayOutputStream(new FileInputStream(src)), dst.getPath(),
					false);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Moves the file or folder src into the folder dstDir.
	 */
	public static boolean move(String src, String dstDir) {
		File file = new File(src);
		new File(dstDir).mkdirs();
		// The target folder is created first, and the moved item keeps its own name. A failed
		// rename returns false rather than throwing.
		return file.renameTo(new File(dstDir, file.getName()));
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean deleteFile(File file) {
		return FileOperateUtil.deleteDirOrFile(file.getPath());
	}

	public static boolean deleteFile(String path) {
		return deleteFile(new File(path));
	}

	/**
	 * The image names of the home page's recommendations, one per line in the recommend folder.
	 */
	public static List<String> getRecommendList() {
		List<String> list = new ArrayList<String>();
		// A missing list file gives an empty list, never null.
		String s = getFromLocal(getCuurentUserRemmendPath(), RECOMMEND_LIST);
		if (s != null) {
			// Each line is trimmed and blank lines are dropped, so a trailing newline or "\r"
			// leaves no stray entries. For example, "a.jpg\r\nb.jpg\n" gives [a.jpg, b.jpg].
			String[] lines = s.split("\n");
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].trim().length() > 0)
					list.add(lines[i].trim());
			}
		}
		return list;
	}

	public static boolean saveRecommendList(List<String> list) {
		StringBuilder sb = new StringBuilder();
		// Every name, the last included, is followed by '\n'; getRecommendList skips the resulting
		// empty final line.
		for (int i = 0; i < list.size(); i++)
			sb.append(list.get(i)).append('\n');
		return save2Local(sb.toString(), getCuurentUserRemmendPath(), RECOMMEND_LIST, false);
	}

	/**
	 * The version of a customer's synchronised room list, 0 when it has none.
	 */
	public static int getAsyncVersion(int cid) {
		try {
			// Any failure, such as no version, a null value or text that is not an integer, gives
			// 0.
			return Integer.parseInt(new RoomController(String.valueOf(cid), false).getVersion().trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
