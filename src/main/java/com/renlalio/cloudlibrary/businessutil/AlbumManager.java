/*
 * Recursively scans DCIM and Pictures for jpg, jpeg and png files and groups them by folder name.
 * It also holds the shared picking state: the selected items and the confirmed and
 * selection-changed flags. init must run before getInstance or any AlbumItem size call, since
 * those read the static instance and its application context. Every getAlbums or getAlbumItems
 * call rescans the disk; nothing is cached.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地相册: the folders of pictures under the phone's DCIM and Pictures directories, and the
 * pictures picked from them, shared by the album screens and the photo wall.
 */
public class AlbumManager {

    /**
     * Replaced on every init call, which also starts a new empty selection with both flags false.
     */
    private static AlbumManager instance;

    private Context context;
    /**
     * A shared mutable list that callers change directly. Because equals compares paths, contains
     * and remove work on items from different scans.
     */
    private List<AlbumItem> selectedItems = new ArrayList<AlbumItem>();
    private boolean confirmed;
    private boolean selectionChanged;

    /**
     * A picture of an album.
     */
    public static class AlbumItem {
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getUri() {
            return "file://" + path;
        }

        public String getImageUri() {
            return getUri();
        }

        /**
         * The size pictures are decoded at in the grid: a third of the screen width.
         */
        public ImageSize getLoadParam() {
            // For example, a 1080-pixel-wide screen gives 360 by 360. Integer division drops any
            // remainder.
            int width = instance.context.getResources().getDisplayMetrics().widthPixels / 3;
            return new ImageSize(width, width);
        }

        /**
         * The size pictures are decoded at in the pager: the screen.
         */
        public ImageSize getLoadOption() {
            return new ImageSize(instance.context.getResources().getDisplayMetrics().widthPixels,
                    instance.context.getResources().getDisplayMetrics().heightPixels);
        }

        @Override
        public boolean equals(Object o) {
            // Two items are equal when they share a non-null path, whichever scan built them. An
            // item without a path equals nothing.
            return o instanceof AlbumItem && path != null && path.equals(((AlbumItem) o).path);
        }

        @Override
        public int hashCode() {
            // Matches equals: equal paths give equal hashes.
            return path == null ? 0 : path.hashCode();
        }
    }

    public static void init(Context context) {
        instance = new AlbumManager();
        instance.context = context.getApplicationContext();
    }

    public static AlbumManager getInstance() {
        return instance;
    }

    /**
     * Folder name to its pictures, newest first; folders without pictures are left out.
     */
    public Map<String, List<AlbumItem>> getAlbums() {
        Map<String, List<AlbumItem>> albums = new LinkedHashMap<String, List<AlbumItem>>();
        // The LinkedHashMap keeps folders in the order they are first filled: DCIM's tree, then
        // Pictures'.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), albums);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albums);
        return albums;
    }

    private void collect(File dir, Map<String, List<AlbumItem>> albums) {
        // listFiles returns null for a missing or unreadable directory, which is then skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Sorts oldest first. Inserting each picture at index 0 below reverses that, so the list
        // ends newest first. For example, files modified at 1, 3 and 2 sort to 1, 2, 3 and end as
        // 3, 2, 1.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
            }
        });
        List<AlbumItem> items = new ArrayList<AlbumItem>();
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders recurse first, so their albums enter the map before this folder's
                // own.
                collect(file, albums);
            } else if (isPicture(file.getName())) {
                AlbumItem item = new AlbumItem();
                item.setPath(file.getAbsolutePath());
                items.add(0, item);
            }
        }
        if (items.size() > 0) {
            // Folders are keyed by name only. Same-named folders in different places, such as
            // DCIM/Camera and Pictures/Camera, share one album, and the later folder's pictures
            // are appended after the earlier's.
            List<AlbumItem> album = albums.get(dir.getName());
            if (album == null) {
                albums.put(dir.getName(), items);
            } else {
                album.addAll(items);
            }
        }
    }

    private static boolean isPicture(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    public List<AlbumItem> getAlbumItems(String folderName) {
        // Rescans everything. Returns null when no folder of that name has pictures.
        return getAlbums().get(folderName);
    }

    public List<AlbumItem> getSelectedItems() {
        return selectedItems;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isSelectionChanged() {
        return selectionChanged;
    }

    public void setSelectionChanged(boolean selectionChanged) {
        this.selectionChanged = selectionChanged;
    }
}
