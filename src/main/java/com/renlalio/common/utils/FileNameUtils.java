/*
 * Short aliases for FileOperateUtil's delete, clear and move calls.
 */
package com.renlalio.common.utils;

/**
 * FileOperateUtil under the names some screens call.
 */
public class FileNameUtils extends FileOperateUtil {

	public static void deleteDir(String path) {
		deleteDirOrFile(path);
	}

	public static void delete(String path) {
		deleteDirOrFile(path);
	}

	public static void clearCache(String folderPath) {
		clearFolder(folderPath);
	}

	/** Moves the file or folder into the folder; true when it is gone from where it was. */
	public static boolean move(String srcPath, String destDir) {
		moveFile(srcPath, destDir);
		// The result is read from the file system after the move, not from moveFile, so a source
		// path that never existed also gives true.
		return !new java.io.File(srcPath).exists();
	}
}
