/*
 * Reads a whole file as UTF-8 text, and writes a byte array to a stream that it then closes.
 */
package com.renlalio.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Whole files read as text and bytes written out; each call closes its stream.
 */
public class FileUtil {

	public static String readText(String path) throws IOException {
		return IOstreamUtil.readTextFromInput(new FileInputStream(path), "UTF-8");
	}

	public static void write(byte[] data, OutputStream out) throws IOException {
		try {
			out.write(data);
		} finally {
			// The stream is closed even when write throws, so the caller must not use it
			// afterwards.
			out.close();
		}
	}
}
