/*
 * Reads and writes whole texts through IOstreamUtil, opening and closing the file streams itself.
 * Read failures give null and write failures are only printed, so no IOException leaves the file
 * helpers.
 */
package com.renlalio.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files and streams read and written whole, in a charset (null means UTF-8).
 */
public class EncodeUtil {

	private static String charset(Object charset) {
		// Using toString lets either a charset name or a Charset object be passed.
		return charset == null ? "UTF-8" : charset.toString();
	}

	public static String inputStreamToString(InputStream in) throws IOException {
		// Always reads as UTF-8, and the stream is closed even when reading fails.
		try {
			return IOstreamUtil.readTextFromInput(in, "UTF-8");
		} finally {
			in.close();
		}
	}

	/** The file's text, or null when it can't be read. */
	public static String readFileContent(String path) {
		try {
			// The stream opened here is closed by inputStreamToString.
			return inputStreamToString(new FileInputStream(path));
		} catch (IOException e) {
			return null;
		}
	}

	public static String readString(String path) {
		return readFileContent(path);
	}

	/** The text of dir/name, or null when it can't be read. */
	public static String readFile(String dir, String name, Object charset) {
		try {
			InputStream in = new FileInputStream(new File(dir, name));
			try {
				return IOstreamUtil.readTextFromInput(in, charset(charset));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static String readFromFile(String dir, String name, Object charset) {
		return readFile(dir, name, charset);
	}

	/** Writes the text as dir/name, making the folder when missing. */
	public static void writeFile(String text, String dir, String name, Object charset) {
		File folder = new File(dir);
		// If the folder can't be made, the open below fails and the error is printed.
		folder.mkdirs();
		try {
			// An existing file is overwritten, not appended to.
			OutputStream out = new FileOutputStream(new File(folder, name));
			try {
				IOstreamUtil.writeTextIntoOutput(text, out, charset(charset));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveToFile(String text, String dir, String name, Object charset) {
		writeFile(text, dir, name, charset);
	}
}
