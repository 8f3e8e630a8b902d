/*
 * Aliases over IOstreamUtil for reading and writing text and for copying bytes between streams.
 */
package com.renlalio.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IOstreamUtil under the names some screens call. Each call closes the streams it is given.
 */
public class StreamUtils extends IOstreamUtil {

	public static String readStreamToString(InputStream in, String charset) throws IOException {
		return readTextFromInput(in, charset);
	}

	public static String readFileToString(String path, String charset) throws IOException {
		// The file is opened here, so a missing path throws FileNotFoundException before any
		// reading.
		return readTextFromInput(new FileInputStream(path), charset);
	}

	public static void writeStringToStream(String text, OutputStream out, String charset) throws IOException {
		writeTextIntoOutput(text, out, charset);
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			writeBinaryDataIntoOutput(in, out);
		} finally {
			// Both streams are closed in finally, input first and then output, whether or not the
			// copy throws.
			closeInputStream(in);
			closeOutputStream(out);
		}
	}
}
