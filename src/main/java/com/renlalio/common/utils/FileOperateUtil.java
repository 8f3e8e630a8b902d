/*
 * File and directory helpers built on java.io.File and the Android AssetManager. Most methods
 * report the outcome as a boolean and print failures to standard output instead of throwing, while
 * copyFileContent2DestFile throws instead. The delete, clear and copy methods walk directory trees
 * recursively and stop at the first child that fails. moveFile chains copyFile and
 * deleteDirOrFile, and the byte and charset copying is handed to IOstreamUtil.
 */
package com.renlalio.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** 文件，目录操作工具类
 */
public class FileOperateUtil {

	/**
	 * 创建文件 
	 * 如果该文件的目录结构不存在就递归创建目录结构
	 * @param destFileName 文件名(包含路径)
	 * @return 创建成功返回true，否则返回false
	 */
	public static boolean createFile(String destFileName){
		// Returns false when the file already exists or the path ends with a separator, because
		// such a path names a directory.
		boolean flag = false;
		File file = new File(destFileName);
		// 判断目标文件是否存在或是否为目录(目录不能创建文件)
		if(file.exists()||destFileName.endsWith(File.separator)){
			//如果存在或是目录直接返回false
			return flag;
		}
		// 判断目标文件所在的目录是否存在
		if(file.getParentFile() != null && !file.getParentFile().exists()) {
			// 如果目标文件所在的目录不存在，则递归创建该文件的目录
			if(!file.getParentFile().mkdirs()){
				System.out.println("创建文件所在的目录失败!");
				return flag;
			}
		}
		// 创建目标文件
		try {
			// createNewFile returns false if the file appeared after the exists check, and that
			// case also reports failure.
			if (file.createNewFile()) {
				flag = true;
			} else{
				System.out.println(destFileName + "文件创建失败!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(destFileName + "文件创建失败!");
		}
		return flag;
 	}
	
	
	/**
	 * 删除指定的文件或目录(目录时连同其下所有文件)
	 * @param dirOrFilePath 要删除的文件或目录
	 * @return 删除成功返回 true,否则返回 false。
	 */
	public static boolean deleteDirOrFile(String dirOrFilePath){
		// A null path counts as nothing to delete and returns true, while a path that does not
		// exist returns false.
		if(dirOrFilePath==null){
			return true;
		}
		
		File file = new File(dirOrFilePath);
		if(!file.exists()){
			System.out.println("删除文件失败"+dirOrFilePath+"不存在!");
			return false;
		}
		if (file.isFile()) {
			// 为文件时则直接删除
			return file.delete();
		} else if (file.isDirectory()) { // 为目录时
			// 先删除文件夹里面的文件(递归)
			File[] files = file.listFiles();
			// Children are deleted depth-first; the first failure returns false at once and leaves
			// the remaining entries and this directory in place.
			for (File subFile : files) {
				boolean isFile = deleteDirOrFile(subFile.getAbsolutePath());
				if(!isFile)	return isFile;
			}
			//删除当前目录,然后返回
			if(file.delete()) return true;
			System.out.println("删除目录"+file.getName()+"失败!");
			return false;
		}
		// Reached only for a path that exists but is neither a regular file nor a directory.
		return true;
	}

	/**
	 * 删除制定目录下所有文件
	 * @param folderPath 要清空的目录
	 * @return	删除成功返回true，否则返回false
	 */
	public static boolean clearFolder(String folderPath){
		// Starts true, so an empty folder, a missing path or a path that is not a directory all
		// return true.
		boolean flag = true;
		File folder = new File(folderPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if(folder.exists() && folder.isDirectory()){
			for (File file : folder.listFiles()) {
				 flag = deleteDirOrFile(file.getAbsolutePath());
				 if(!flag) break;
			} 
		}
		return flag;
	}
	
	
	
	/**
	 * 获取给定路径下的所有txt文件
	 * @param filePath 文件路径
	 * @return 返回存放文件名和文件的map
	 */
	public static Map<String,File> getTxtFiles(String filePath){
		File file = new File(filePath);
		File[] allFile = file.listFiles();
		Map<String,File> txtFile = null;
		// Returns null rather than an empty map when the path cannot be listed or is empty; a
		// directory with no .txt files gives an empty map.
		if(allFile==null||allFile.length==0){
			return txtFile;
		}
		
		txtFile = new HashMap<>();
		for (File itemFile : allFile) {
			if(itemFile.getName().endsWith(".txt")){
				// The key is the name without its last extension, for example "a.b.txt" becomes
				// "a.b". A file named only ".txt" fails getFileName's pattern and gets a null key,
				// which HashMap accepts.
				String key = getFileName(itemFile.getName(),false);
				txtFile.put(key, itemFile);
			}
			
		}
		return txtFile;
	}
	
	
	
	
	
	/**
	 * 将asset目录中的文件至该内容以相同的目录结构复制到目标目录中
	 * 
	 * @param context Android程序上下文
	 * @param assetFile asset中的文件或文件夹
	 * @param desDir 目标文件要复制到的目录
	 */
	public static boolean copyAssets(Context context, String assetFile, String desDir) {
		boolean flag = false;
		File file = new File(desDir);
		// Every recursive call checks or creates the same desDir again before it handles its own
		// asset.
		if(!file.exists()&&!file.mkdirs()){ System.out.println("创建目标文件夹失败!"); return flag;}
		try {
			String[] fileList = context.getAssets().list(assetFile);
			// AssetManager.list gives an empty array for a plain file, so an empty list is treated
			// as a file to open.
			if (fileList.length > 0) {// 如果是目录
				for (String filename : fileList) {
					// Children keep their full asset path, so the output mirrors the asset tree:
					// "fonts/a.ttf" is written to desDir/fonts/a.ttf.
					flag = copyAssets(context, assetFile + File.separator + filename, desDir);
					if(!flag)	return flag;
				}
			} else {// 如果是文件
				InputStream is2 = null;
				try {
					is2 = context.getAssets().open(assetFile);
					File outfile =new File(file + File.separator + assetFile);
					if(!outfile.getParentFile().exists()&&!outfile.getParentFile().mkdirs()){
						System.out.println("创建目标文件夹失败!");
						return flag;
					}
					FileOutputStream fos = new FileOutputStream(file+ File.separator + assetFile);
					//将asset目录中的文件直接复制到目标路径
					IOstreamUtil.writeBinaryDataIntoOutput(is2, fos);
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				return flag;
			}
		} catch (IOException e) { return flag; }
		// Reached after every child of an asset directory has copied successfully.
		return true;
	}
	
	
	

	/**
	 * 将asset目录中的文件至该内容以相同的目录结构复制到目标目录中
	 * 
	 * 相对于原方法，修改了目标文件的文件名和目标文件夹名（即asset文件中文件的父文件夹名），具体修改参数如下：
	 * fixAssetFilePath：原目标文件路径，包含了文件夹名
	 * newName：根据父文件夹不能的命名规则自定义
	 * 
	 * @param context Android程序上下文
	 * @param assetFilePath asset中的文件或文件夹
	 * @param desDir 目标文件要复制到的目录
	 */
	public static boolean copyAssets(Context context, String assetFilePath, String desDir,String fixAssetFilePath, String newName) {
		boolean flag = false;
		String[] fileList;
		try {
			fileList = context.getAssets().list(assetFilePath);
		} catch (IOException e) {
			return flag;
		}
		if (fileList.length > 0) {// 如果是目录
			for (String filename : fileList) {
				// fixAssetFilePath and newName pass through unchanged, so every file is renamed
				// relative to the same root.
				flag = copyAssets(context, assetFilePath + File.separator + filename, desDir,fixAssetFilePath,newName);
				if(!flag){
					return flag;
				}
			}
			return true;
		}
		
	
		// 如果是文件
		InputStream is2 = null;
		FileOutputStream fos = null;
		try {
			is2 = context.getAssets().open(assetFilePath);
			// The last "/" segment of fixAssetFilePath is the original name, used when newName is
			// null.
			String[] tempArray = fixAssetFilePath.split("/");
			String filePath = null;
			// When the fixed path is the file itself, the output is named newName or that last
			// segment.
			if(assetFilePath.equals(fixAssetFilePath)){
				if(newName!=null){
					filePath = newName;
				}else{					
					//设置目录结构
					filePath = tempArray[tempArray.length-1];
				}
			}else{
				//获取原始的文件夹名
				String originalDirName = tempArray[tempArray.length-1];
				// Requires assetFilePath to begin with fixAssetFilePath, which holds when the
				// recursion starts at it. Example: fixed "skins/blue", asset
				// "skins/blue/img/a.png" and newName "red" leave the suffix "/img/a.png", so the
				// file goes to desDir/red/img/a.png, or to desDir/blue/img/a.png when newName is
				// null.
				String pathExcludefixassetFilePath = assetFilePath.substring(fixAssetFilePath.length());
				if(newName!=null){
					filePath = newName+pathExcludefixassetFilePath;
				}else{					
					//设置目录结构
					filePath = originalDirName+pathExcludefixassetFilePath;
				}
			}
			File outfile = new File(desDir + File.separator + filePath);
			//该文件的父文件夹无法创建
			if (!outfile.getParentFile().exists() && !outfile.getParentFile().mkdirs()) {
				System.out.println("创建目标文件夹失败!");
				return flag;
			}
			fos = new FileOutputStream(outfile);
			
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = is2.read(buffer, 0, buffer.length)) >= 0) {
				fos.write(buffer, 0, length);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return flag;
		} catch (IOException e) {
			e.printStackTrace();
			return flag;
		} finally {
			// Both streams are closed on success and on failure alike; an error while closing is
			// printed and does not change the result.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is2 != null) {
				try {
					is2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	
	
	
	/**
	 * 以字节为单位复制文件 复制整个文件夹内容，如果目标文件或目录不存在的话就递归创建
	 * 
	 * @param srcFileName
	 *            源文件或目录
	 * @param desDir
	 *            目标文件或目录
	 * @param overlayable
	 *            是否要覆盖指定目录下的相同文件
	 */
	public static boolean copyFile(String srcFileName, String desDir, boolean overlayable) {
		// With overlayable true, the call goes through the two-argument copy, whose
		// FileOutputStream replaces any existing target file.
		return overlayable ? copyFile(srcFileName, desDir) : false;

	}

	/**
	 * 以字节为单位复制文件 复制整个文件夹内容，如果目标文件或目录不存在的话就递归创建
	 * 
	 * @param srcFileName
	 *            源文件或目录
	 * @param desDir
	 *            目标文件或目录
	 */
	public static boolean copyFile(String srcFileName, String desDir) {
		// A plain byte copy, so the charset arguments are null and never read.
		return copyFile(srcFileName, desDir, false, null, null);
	}

	/**
	 * 以字节为单位复制文件 复制整个文件夹内容，如果目标文件或目录不存在的话就递归创建
	 * 
	 * @param srcFileName
	 *            源文件或目录
	 * @param desDir
	 *            目标文件或目录
	 * @param transcoding
	 *            是否要进行字符编码转换
	 */
	public static boolean copyFile(String srcFileName, String desDir, boolean transcoding, String srcCharset,
			String desCharset) {
		// desDir is always the directory to copy into, never the target file name: a source file
		// lands at desDir/its name.
		boolean flag = false;
		File srcFile = new File(srcFileName);
		// 判断源文件是否存在
		if (!srcFile.exists()) {
			System.out.println("复制文件失败，源文件" + srcFile.getAbsolutePath() + "不存在!");
			return flag;
		}
		// 构建目标目录
		File descFile = new File(desDir);
		// 如果目标文件目录不存在就递归创建目录
		if (!descFile.exists() && !descFile.mkdirs()) {
			System.out.println("创建目标文件夹失败!");
			return flag;
		}
		// 判断源文件是否是目录
		if (!srcFile.isFile()) {
			// A directory's children go into desDir/sourceName, so copying "/a/photos" into "/b"
			// fills "/b/photos".
			for (File itemSrcFile : srcFile.listFiles()) {
				flag = copyFile(itemSrcFile.getPath(), desDir + File.separator + srcFile.getName(), transcoding,
						srcCharset, desCharset);
				if (!flag) {
					return flag;
				}
			}
			// 成功复制目录返回true
			return true;
		}
		// 到这里srcFileName是文件类型，直接复制到目标目录中
		try {
			InputStream is2 = new FileInputStream(srcFile);
			OutputStream fos = new FileOutputStream(descFile + File.separator + srcFile.getName());
			// transcoding selects a charset conversion from srcCharset to desCharset; otherwise
			// the bytes are copied unchanged.
			if (transcoding) {
				// 将源文件中的数据复制到目标文件(字符类型的数据)，且有字节编码的转换
				IOstreamUtil.writeDataIntoOutputWithTranscoding(is2, fos, srcCharset, desCharset);
			} else {
				// 将源文件中的数据复制到目标文件(字节类型的数据)
				IOstreamUtil.writeBinaryDataIntoOutput(is2, fos);
			}
			// Any exception from opening the streams or from IOstreamUtil is printed and gives
			// false.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	
	
	

	/**
	 * 将给定的源文件的二进制内容复制到目标文件中
	 * @param srcFileName 源文件名
	 * @param desFileName 目标文件名
	 * @return 如果复制成功返回true，否则返回false
	 */
	public static boolean copyFileContent2DestFile(String srcFileName, String desFileName) throws FileNotFoundException, IOException{
		// desFileName is a full file path, not a directory, and stream exceptions reach the
		// caller.
		if(new File(srcFileName).exists()){
			return IOstreamUtil.writeBinaryDataIntoOutput(new FileInputStream(srcFileName),
					new FileOutputStream(desFileName));
		}
		System.out.println("复制文件失败，源文件" + srcFileName + "不存在!");
		return false;
	}
	
	
	
	

	/**
	 * 以字节为单位移动文件
	 * 
	 * @param srcFileName
	 *            源目录或文件名
	 * @param desDir
	 *            目标目录
	 */
	public static void moveFile(String srcFileName, String desDir) {
		// The source is deleted only when the copy succeeded.
		if (copyFile(srcFileName, desDir)) {
			// The delete result is discarded, so the caller cannot tell whether the source was
			// removed.
			deleteDirOrFile(srcFileName);
		}
	}

	/**
	 * 以字节为单位复制文件并转换字符的编码
	 * 
	 * @param srcFileName
	 *            源文件
	 * @param desDir
	 *            目标文件或目录
	 * @param srcCharset
	 *            源文件的字符编码
	 * @param desCharset
	 *            目标文件的字符编码
	 */
	public static void transcoding(String srcFileName, String desDir, String srcCharset, String desCharset) {
		// Follows copyFile's directory rules, and the boolean result is discarded.
		copyFile(srcFileName, desDir, true, srcCharset, desCharset);

	}
	
	
	

	/**
	 * 获取路径中的文件名,包括后缀或不包括后缀
	 * 
	 * @param filepath
	 * @return
	 */
	public static String getFileName(String filepath,boolean isContainSuffix) {
		// The pattern needs at least one character, a dot, then word characters up to the end.
		// "dir/b.txt" passes, while "/x/wefs" and "name." return null.
		if(filepath==null||!filepath.matches(".+\\.\\w+")){
			return null;
		}
		String filename = (new File(filepath)).getName();
		if(!isContainSuffix){
			int last = filename.lastIndexOf(".");
			// Only the last extension is cut, so "a.tar.gz" becomes "a.tar".
			filename = filename.substring(0, last);
		}
		return filename;
	}

	/**
	 * 判断传入的路径是否为空并且是否以\/结尾
	 * @param filepath
	 * @return
	 */
	public static boolean isEmptyOrEndsWithSeparator(String filepath) {
		// True for null, empty, or a path ending in the platform separator or in "/".
		return (filepath == null || "".equals(filepath) || filepath.endsWith(File.separator) || filepath.endsWith("/")) ? true
				: false;
	}
	
	
	
	

	
	public static void main(String[] args) {
		// Prints null, because the path has no extension for getFileName's pattern to match.
		System.out.println(getFileName("/sfsf/sfsf/wefs", true));
	}
	
}
