/*
 * Builds the local paths the app uses from two kinds of base. The first is FileUtil's
 * formal-customer and temporary roots, where each customer's folder is the root, a separator and
 * the cid. The second is an "app" folder under FileUtil's root path, holding the cache, xml,
 * photo, tmp, text, data, head, apk, goutongbao and magazine folders. Most getters go through
 * dir(), so asking for one of those folders creates it. toRelativePath and toAbsolutePath convert
 * a room-list resource path between its stored form and a file path inside the customer folder.
 */
package com.renlalio.cloudlibrary.dao;

import android.content.Context;
import android.net.Uri;

import com.renlalio.cloudlib.utils.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 本地文件路径, in program B's storage (FileUtil). Formal customers keep their rooms and photos in
 * getCustomerRoot()/cid, temporary customers in getTempRoot()/cid; a resource path stored in a room list is relative to that
 * customer directory and starts with a separator, e.g. "/roomId/photo.jpg".
 */
public class StoragePaths {

    private static String root() {
        // The root path is joined to "app" with no separator of its own, so a root of "/r/" gives
        // "/r/app" and a root of "/r" would give "/rapp".
        return FileUtil.getRootPath() + "app";
    }

    private static String dir(String path) {
        File file = new File(path);
        // Creates the folder and its missing parents when absent, then returns the absolute path
        // whether or not it was just made.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 正式客户根目录
     */
    public static String getCustomerRoot() {
        return FileUtil.getCuurentUserRoomPath();
    }

    public static String getDataRoot() {
        return getCustomerRoot();
    }

    /**
     * 临时客户根目录
     */
    public static String getTempRoot() {
        return FileUtil.getTempRootPath();
    }

    public static String getTempCustomerRoot() {
        return getTempRoot();
    }

    /**
     * 正式客户信息xml目录
     */
    public static String getCustomerInfoRoot() {
        return FileUtil.getCuurentUserCustomerPath();
    }

    public static String getCustomerDir(String cid, boolean isTemp) {
        // Example: cid "42" with isTemp false gives getCustomerRoot() + "/42", since
        // File.separator is "/" on Android.
        return (isTemp ? getTempRoot() : getCustomerRoot()) + File.separator + cid;
    }

    public static String getPhotoRoot(String cid, boolean isTemp) {
        // Rooms and photos use the customer folder itself; there is no subfolder.
        return getCustomerDir(cid, isTemp);
    }

    public static String getRoomDir(String cid, boolean isTemp) {
        return getCustomerDir(cid, isTemp);
    }

    /**
     * 客户详情缓存目录
     */
    public static String getCustomerDir() {
        // Unlike getCustomerDir(cid, isTemp), this no-argument overload is one shared cache folder
        // under app/cache, not a customer's own folder.
        return dir(getCacheDir() + File.separator + "customer");
    }

    public static String toRelativePath(String path, String cid, boolean isTemp) {
        String prefix = getCustomerDir(cid, isTemp);
        // The separator is added to the prefix so that cid "4" does not match a path in folder
        // "42". The leading separator is kept: prefix + "/1/a.jpg" becomes "/1/a.jpg". Null and
        // paths outside the folder come back unchanged.
        if (path != null && path.startsWith(prefix + File.separator)) {
            return path.substring(prefix.length());
        }
        return path;
    }

    public static String toAbsolutePath(String path, String cid, boolean isTemp) {
        // Null and anything already under FileUtil's root path count as absolute and are returned
        // as they are; every other path is taken as relative to the customer folder.
        if (path == null || path.startsWith(FileUtil.getRootPath())) {
            return path;
        }
        // A separator is inserted only when the relative path lacks one, so "/1/a.jpg" and
        // "1/a.jpg" both give the customer folder + "/1/a.jpg".
        return getCustomerDir(cid, isTemp) + (path.startsWith(File.separator) ? "" : File.separator) + path;
    }

    public static String getLocalPath(String path, String cid, boolean isTemp) {
        return toAbsolutePath(path, cid, isTemp);
    }

    public static String getCacheDir() {
        return dir(root() + File.separator + "cache");
    }

    public static String getXmlDir() {
        return dir(root() + File.separator + "xml");
    }

    public static String getPhotoDir() {
        return dir(root() + File.separator + "photo");
    }

    public static String getTempDir() {
        return dir(root() + File.separator + "tmp");
    }

    /**
     * 待上传的文本文件
     */
    public static File getTextFileDir() {
        return new File(dir(root() + File.separator + "text"));
    }

    /**
     * 数据包下载目录
     */
    public static String getDataDir() {
        return dir(root() + File.separator + "data");
    }

    /**
     * 数据包解压目录: 包内为 cid/...
     */
    public static String getUnzipDir() throws IOException {
        // Packages hold cid/... at their top, so unpacking into the customer root puts each
        // customer's files in its own folder; nothing here throws the declared IOException.
        return getCustomerRoot();
    }

    public static String getWebCacheDir() {
        return dir(getCacheDir() + File.separator + "web");
    }

    public static String getWebCachePath() {
        return getWebCacheDir();
    }

    public static String getHeadPath() {
        // Only the head folder is created; head.jpg itself may not exist yet.
        return dir(root() + File.separator + "head") + File.separator + "head.jpg";
    }

    public static Uri getHeadUri(Context context) {
        return Uri.fromFile(new File(getHeadPath()));
    }

    public static String getDownloadPath(String url, String dir) {
        return dir(dir) + File.separator + url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getApkPath(String url, String brandCode) {
        // Each brand downloads into its own app/apk/brandCode folder.
        return getDownloadPath(url, root() + File.separator + "apk" + File.separator + brandCode);
    }

    public static String getImageRootDir(Context context) {
        return dir(root() + File.separator + "goutongbao");
    }

    public static String getSeedsFilePath(Context context) throws IOException {
        File file = new File(getImageRootDir(context), "seeds.json");
        if (!file.exists()) {
            // The first call makes an empty seeds.json, so later callers always get an existing
            // file; createNewFile does nothing if the file already exists.
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }

    public static String getMagazineCachePath(Context context) {
        return dir(root() + File.separator + "magazine");
    }

    public static String getMagazineUrl(Context context) {
        return "file://" + getMagazineCachePath(context) + File.separator + "index.html";
    }
}
