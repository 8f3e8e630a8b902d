/*
 * One alias that deletes a file or folder through FileOperateUtil.
 */
package com.renlalio.common.utils;

/**
 * FileOperateUtil under the name the discovery page calls.
 */
public class FileUtils extends FileOperateUtil {

	public static void deleteFile(String path) {
		deleteDirOrFile(path);
	}
}
