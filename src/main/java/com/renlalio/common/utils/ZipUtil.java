/*
 * Builds zip archives from files or directory trees and extracts zip archives into directories.
 * Writing has two parallel paths: java.util.zip's ZipOutputStream, and commons-compress's
 * ZipArchiveOutputStream, which takes a charset for entry names. The path-based overloads create
 * the archive's parent directories, open the stream, call the recursive zipFileExcludeFile, close
 * the stream and return the archive's absolute path. The recursion builds entry names by prefixing
 * rootpath, so the directory tree becomes path prefixes, and an optional ExcludeFileCallback can
 * drop regular files by entry name. Extraction reads through ZipFile or ZipArchiveInputStream, and
 * isWithinDir checks each entry's path before anything is written.
 */
package com.renlalio.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class ZipUtil {
	/**
	 * 1024 * 1024 = 1048576 bytes, used as the copy chunk and as the buffer size of the output
	 * stream in zipFiles.
	 */
	private static final int BUFF_SIZE = 1024 * 1024;

	public static String zipFile(File srcFile, String zipFilePath, String rootpath)throws FileNotFoundException, IOException {
		return zipFileExcludeFile(srcFile, zipFilePath, rootpath, null);
	}
	
	
	public static String zipFileExcludeFile(File srcFile, String zipFilePath, String rootpath,ExcludeFileCallback excludeFileCallback)throws FileNotFoundException, IOException {
		File zipFile = new File(zipFilePath);
		if (zipFile.getParentFile() != null && zipFile.getParentFile().exists() == false) {// 处理为相对路径时没有父路径的问题
			zipFile.getParentFile().mkdirs();
		}
		ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(zipFilePath));
		zipFileExcludeFile(srcFile, zipout, rootpath, excludeFileCallback);
		// Closing writes the archive's central directory, which is what makes the file a readable
		// zip.
		zipout.close();
		return zipFile.getAbsolutePath();
	}
	
	
	public static void zipFile(File srcFile, ZipOutputStream zipout, String rootpath,String excludeSuffix) throws FileNotFoundException, IOException {
		zipFileExcludeFile(srcFile, zipout, rootpath, null);
	}
	
	public static void zipFileExcludeFile(File srcFile, ZipOutputStream zipout, String rootpath,ExcludeFileCallback excludeFileCallback) throws FileNotFoundException, IOException {
		// A blank root becomes "", so top-level entries get no leading separator; with root "docs"
		// and file "a.txt" the name is "docs", the separator, then "a.txt".
		if (rootpath == null ||"".equals(rootpath.trim()))
			rootpath = "";
		if (!FileOperateUtil.isEmptyOrEndsWithSeparator(rootpath)) {
			rootpath = rootpath + File.separator;
		}
		// For a directory this name becomes the root of its children, so nested entries mirror the
		// directory tree.
		String ZipEntryName = rootpath + srcFile.getName();
		if (srcFile.isDirectory()) {
			File[] files = srcFile.listFiles();
			if (files.length > 0) {
				for (File file : files) {
					zipFileExcludeFile(file, zipout, ZipEntryName,excludeFileCallback);
				}
			} else {// 如果是空文件夹则手动添加
				// An empty directory passed at the top level (root "") gets no entry; a nested
				// empty directory gets a name ending in the separator so it is stored as a
				// directory.
				if (!"".equals(rootpath)) {
					zipout.putNextEntry(new ZipEntry(ZipEntryName + File.separator));
					zipout.closeEntry();
				}
			}
		} else {
			// The callback sees the full entry name and is asked only about regular files;
			// directories are always walked.
			if (excludeFileCallback == null || !excludeFileCallback.excludeFile(ZipEntryName)) {
				zipout.putNextEntry(new ZipEntry(ZipEntryName));
				// The file stream is closed after the copy, but zipout stays open (closeOutput
				// false) for the entries that follow.
				IOstreamUtil.writeBinaryDataIntoOutput(new FileInputStream(srcFile), zipout, BUFF_SIZE, true, false);
				zipout.flush();
				// Finishing the entry completes its compressed data before the next putNextEntry.
				zipout.closeEntry();
			}
		}
	}

	public static String zipFile(File srcFile, String zipFilePath, String rootpath, String charset)throws FileNotFoundException, IOException {
		return zipFileExcludeFile(srcFile, zipFilePath, rootpath, charset,null);
	}
	
	
	public static String zipFileExcludeFile(File srcFile, String zipFilePath, String rootpath, String charset,ExcludeFileCallback excludeFileCallback)throws FileNotFoundException, IOException {
		File zipFile = new File(zipFilePath);
		if (zipFile.getParentFile() != null && zipFile.getParentFile().exists() == false) {// 处理为相对路径时没有父路径的问题
			zipFile.getParentFile().mkdirs();
		}
		ZipArchiveOutputStream zipout = new ZipArchiveOutputStream(new File(zipFilePath));
		zipFileExcludeFile(srcFile, zipout, rootpath, charset,excludeFileCallback);
		zipout.close();
		return zipFile.getAbsolutePath();
	}

	public static void zipFile(File srcFile, ZipArchiveOutputStream zipout, String rootpath, String charset)	throws FileNotFoundException, IOException {
		zipFileExcludeFile(srcFile, zipout, rootpath, charset, null);
	}
	public static void zipFileExcludeFile(File srcFile, ZipArchiveOutputStream zipout, String rootpath, String charset,ExcludeFileCallback excludeFileCallback) throws FileNotFoundException, IOException {
		// Set on every recursive call with the same charset; it governs how the names of entries
		// added afterwards are encoded.
		zipout.setEncoding(charset);
		if (rootpath == null ||"".equals(rootpath.trim()))
			rootpath = "";
		if (!FileOperateUtil.isEmptyOrEndsWithSeparator(rootpath)) {
				rootpath = rootpath + File.separator;
		}
		String ZipEntryName = rootpath + srcFile.getName();
		if (srcFile.isDirectory()) {
			File[] files = srcFile.listFiles();
			if (files.length > 0) {
				for (File file : files) {
					//递归对每一个文件进行打包处理
					zipFileExcludeFile(file, zipout, ZipEntryName,charset,excludeFileCallback);
				}
			} else {// 如果是空文件夹则手动添加
				if (!"".equals(rootpath)) {
					zipout.putArchiveEntry(new ZipArchiveEntry(ZipEntryName + File.separator));
					zipout.closeArchiveEntry();
				}
			}
		} else {
			if (excludeFileCallback == null || !excludeFileCallback.excludeFile(ZipEntryName)) {
				zipout.putArchiveEntry(new ZipArchiveEntry(ZipEntryName));
				IOstreamUtil.writeBinaryDataIntoOutput(new FileInputStream(srcFile), zipout, BUFF_SIZE, true, false);
				zipout.flush();
				zipout.closeArchiveEntry();
			}
		}
	}

	public static String zipFiles(Collection<File> srcFileColection, File zipFile) throws IOException {
		return zipFilesExcludeFile(srcFileColection, zipFile, null);
	}
	public static String zipFilesExcludeFile(Collection<File> srcFileColection, File zipFile,ExcludeFileCallback excludeFileCallback) throws IOException {
		if (zipFile.getParentFile() != null && zipFile.getParentFile().exists() == false) {// 处理为相对路径时没有父路径的问题
			zipFile.getParentFile().mkdirs();
		}
		ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
		for (File srcFile : srcFileColection) {
			// Every source is placed at the archive root, so two sources with the same name give a
			// duplicate entry, which ZipOutputStream rejects with ZipException.
			zipFileExcludeFile(srcFile, zipout, "",excludeFileCallback);
		}
		zipout.close();
		return zipFile.getAbsolutePath();
	}
	
	public static String zipFiles(Collection<File> srcFileColection, File zipFile, String comment) throws IOException {
		return zipFilesExcludeFile(srcFileColection, zipFile, comment,null);
	}

	public static String zipFilesExcludeFile(Collection<File> srcFileColection, File zipFile, String comment,ExcludeFileCallback excludeFileCallback) throws IOException {
		if (zipFile.getParentFile() != null && zipFile.getParentFile().exists() == false) {// 处理为相对路径时没有父路径的问题
			zipFile.getParentFile().mkdirs();
		}
		ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
		for (File srcFile : srcFileColection) {
			zipFileExcludeFile(srcFile, zipout, "",excludeFileCallback);
		}
		// The comment is stored in the end record that close writes, so it must be set before
		// close.
		zipout.setComment(comment);
		zipout.close();
		return zipFile.getAbsolutePath();
	}

	/**
	 * 描述： zip文件解压缩。
	 * @param zipfilePath 待解压的zip文件路径。
	 * @param decompressDir 解压到的路径，如果路径不存在，会自动创建。
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 * @throws ZipException 
	 */
	public static String unZip(String zipfilePath, String decompressDir) throws IOException, FileNotFoundException,ZipException {
		if (decompressDir == null) {
			decompressDir = FileOperateUtil.getFileName(zipfilePath, false);// 当解压路径为空的时候默认解压到和zip包名称相同的文件夹中
		} else if ("".equals(decompressDir.trim())) {
			decompressDir = "";
		}
		// A trailing separator lets decompressDir + entryName form a child path; "" is left as is,
		// meaning the working directory.
		if (!FileOperateUtil.isEmptyOrEndsWithSeparator(decompressDir)) {
			decompressDir = decompressDir + File.separator;
		}
		ZipFile zf = new ZipFile(zipfilePath);
		Enumeration<?> e = zf.entries();
		while (e.hasMoreElements()) {
			ZipEntry zipEntry = (ZipEntry) e.nextElement();
			String entryName = zipEntry.getName();
			// With decompressDir "out/" and entry "a/b.txt" this is "out/a/b.txt"; an entry such
			// as "../x" resolves outside and is skipped.
			String path = decompressDir + entryName; // 解压到指定的路径
			// 跳过会解压到目标目录之外的条目
			if (!isWithinDir(decompressDir, path)) {
				continue;
			}
			// 指定路径下要解压出来的是文件夹
			if (zipEntry.isDirectory()) {
				File decompressDirFile = new File(path);
				if (!decompressDirFile.exists()) {
					decompressDirFile.mkdirs();
				}
			}
			// 指定路径下要解压出来的是文件
			else {
				String entryFilePath = decompressDir + entryName;
				File entryFile = new File(entryFilePath);
				if (!entryFile.exists()) {
					FileOperateUtil.createFile(entryFile.getAbsolutePath());
				}
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(entryFilePath));
				// The entry stream is left open here (closeInput false) and released by zf.close;
				// the output file is closed after each copy.
				IOstreamUtil.writeBinaryDataIntoOutput(new BufferedInputStream(zf.getInputStream(zipEntry)), bos, 1024,false, true);
			}
		}
		zf.close();
		// For an empty decompressDir this is the working directory's absolute path.
		return new File(decompressDir).getAbsolutePath();
	}
	
	/**
	 * 描述： 根据特殊的压缩文件编码进行解压缩。中文目录名不能出现乱码。
	 * 参数zipfilePath 待解压的zip文件路径。
	 * 参数decompressDir 解压到的路径，如果路径不存在，会自动创建。
	 * 参数charset 指定的zip包中中文目录名的编码，防止中文出现乱码。
	 * 返回值 最终解压的文件路径地址。
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public static String unZip(String zipfilePath, String decompressDir, String charset) throws FileNotFoundException, IOException{
		if (decompressDir == null) {
			decompressDir = FileOperateUtil.getFileName(zipfilePath, false);// 当解压路径为空的时候默认解压到和zip包名称相同的文件夹中
		} else if ("".equals(decompressDir.trim())) {
			decompressDir = "";
		}
		// The FileInputStream is closed by the stream overload when it closes the
		// ZipArchiveInputStream that wraps it.
		return unZip(new FileInputStream(zipfilePath), decompressDir, charset);
	}


	public static String unZip(InputStream inputStream, String decompressDir, String charset) throws FileNotFoundException, IOException{
		// Unlike the path overloads, a null directory does not fall back to the archive name,
		// since a stream has none; it becomes "" like a blank one.
		if (decompressDir == null || "".equals(decompressDir.trim())) {
			decompressDir = "";
		}
		if (!FileOperateUtil.isEmptyOrEndsWithSeparator(decompressDir)) {
			decompressDir = decompressDir + File.separator;
		}

		// 第三个参数为false时不读取Unicode扩展字段，文件名按charset解码
		ZipArchiveInputStream zipIn = null;
		try {
			zipIn = new ZipArchiveInputStream(inputStream, charset, false);
			ArchiveEntry archiveEntry;
			String entryFileName;
			while ((archiveEntry = zipIn.getNextEntry()) != null) {
				// 获取文件名
				entryFileName = archiveEntry.getName();
				// 构建解压后的文件名
				String path = decompressDir + entryFileName; // 解压到指定的路径
				// 跳过会解压到目标目录之外的条目
				if (!isWithinDir(decompressDir, path)) {
					continue;
				}
				// 指定路径下要解压出来的是文件夹
				if (archiveEntry.isDirectory()) {
					File decompressDirFile = new File(path);
					if (!decompressDirFile.exists()) {
						decompressDirFile.mkdirs();
					}
				}
				// 指定路径下要解压出来的是文件
				else {
					String entryFilePath = decompressDir + entryFileName;
					File entryFile = new File(entryFilePath);
					if (!entryFile.exists()) {
						FileOperateUtil.createFile(entryFile.getAbsolutePath());
					}
					// zipIn reports end of stream at the end of the current entry, so the copy
					// stops at the entry boundary; closeInput false keeps zipIn open for
					// getNextEntry, and each output file is closed.
					IOstreamUtil.writeBinaryDataIntoOutput(zipIn, new FileOutputStream(entryFile),BUFF_SIZE, false, true);
				}
			}
		} finally {
			// Closing zipIn also closes the caller's inputStream.
			IOstreamUtil.closeInputStream(zipIn);
		}
		return new File(decompressDir).getAbsolutePath();
	}

	// 判断目标路径规范化后是否仍位于解压目录之内
	private static boolean isWithinDir(String dir, String path) throws IOException {
		// Canonical paths resolve ".." and links, so "/data/out/../etc/x" becomes "/data/etc/x"
		// and fails the check for base "/data/out".
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// Comparing against base plus a separator keeps a sibling such as "/data/outside" from
		// matching "/data/out".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	public static void main(String[] args) throws FileNotFoundException, IOException {
		// Zips the named directory into a same-named archive in the working directory, with GBK
		// entry names, and prints the absolute path.
		String s = ZipUtil.zipFile(new File("解压测试"), "解压测试.zip", "", "GBK");
		System.out.println(s);
	}
	
	/**
	 * Returning true leaves the file out; the argument is the entry name including its root
	 * prefix.
	 */
	public static interface ExcludeFileCallback {
		public boolean excludeFile(String entryName);
	}
}
