package com.renlalio.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.renlalio.cloudlib.drawing.GCApp;

/**
 * Objects kept under a key, serialized into a file of that name in the app's private files folder.
 */
public class j {

	private static File file(String key) {
		File dir = new File(GCApp.getAppContext().getFilesDir(), "yfcache");
		dir.mkdirs();
		return new File(dir, key);
	}

	/** The object stored under the key, or null. */
	public static Object c(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static void a(String key, Serializable value) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
