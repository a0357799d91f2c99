/*
 * Decides whether storage counts as full. It checks either free space on the volume or the total
 * size of a folder against a configured megabyte limit.
 */
package com.dravaren.vtbrsdk.utils;

import java.io.File;

public class StorageUtils {

    public static final String TAG = "StorageUtils";
    /**
     * Limit in megabytes. Zero or less switches isCacheFull to the free-space check.
     */
    public static float cacheSize = 0;
    /**
     * Free-space threshold in bytes, 104857600.
     */
    public static int USABLESPACE = 100 * 1024 * 1024; // 100 MB

    public static long getUsableSpace(String homePath) {
        final File path = new File(homePath);
        return path.getUsableSpace();
    }

    public static boolean isCacheFull(String homePath) {
        if (cacheSize <= 0) {
            return getUsableSpace(homePath) < USABLESPACE;
        } else {
            File file = new File(homePath);
            long fileSize = getFolderSize(file);
            // Bytes converted to megabytes, rounded to two decimals. For example, 1572864 bytes
            // gives 1.5, which counts as full when cacheSize is 1.5 or less.
            float folderSize = (float) (Math.round((float) fileSize / 1024 / 1024 * 100)) / 100;
            return !(folderSize < cacheSize);
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        try {
            // listFiles returns null for a non-directory or on an I/O error. The resulting
            // exception is caught, and the size summed so far is returned.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
