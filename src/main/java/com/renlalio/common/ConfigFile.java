/*
 * Wraps ConfigNode's stream constructor and saveFile so that callers get null instead of an
 * invalid tree and never close the stream themselves.
 */
package com.renlalio.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes XML settings files as trees of ConfigNode. Each call closes the stream it is
 * given.
 */
public class ConfigFile {

	/** The root element of the file, or null when the stream is missing or holds no XML. */
	public static ConfigNode load(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			ConfigNode root = new ConfigNode(in);
			// A stream that did not parse gives a node whose isValid is false, and that is
			// returned as null.
			return root.isValid() ? root : null;
		} finally {
			close(in);
		}
	}

	public static ConfigNode parse(FileInputStream in) {
		return load(in);
	}

	public static void save(ConfigNode root, OutputStream out) {
		if (out == null) {
			return;
		}
		try {
			// A null root throws NullPointerException here; the finally still closes out.
			root.saveFile(out);
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable stream) {
		try {
			// Close errors are printed and swallowed, so they never replace a load result or an
			// exception from save.
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
