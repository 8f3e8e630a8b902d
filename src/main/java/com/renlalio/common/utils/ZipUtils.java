/*
 * An alias that unpacks a zip file into a folder through ZipUtil.unZip.
 */
package com.renlalio.common.utils;

import java.io.IOException;

/**
 * ZipUtil under the name some screens call.
 */
public class ZipUtils extends ZipUtil {

	public static void unzip(String zipPath, String destDir) throws IOException {
		unZip(zipPath, destDir);
	}
}
