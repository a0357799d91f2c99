/*
 * Filesystem helpers that list a directory by modification time, create files and directories,
 * delete a directory recursively, and save or load bitmaps as PNG. sortByTimeDescend reuses the
 * ascending sort and then reverses it. saveFile calls createDir so that the target directory
 * exists before the output stream is opened.
 */
package com.dravaren.basesdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

    /**
     * 目录下的文件，按修改时间从新到旧排序；目录不存在时返回 null
     */
    public static List<File> sortByTimeDescend(String dirPath) {
        List<File> files = sortByTimeAscend(dirPath);
        if (files != null) {
            // Reversing the ascending list puts the newest file first. Because the sort is stable,
            // files with equal timestamps come out in the reverse of their listing order.
            Collections.reverse(files);
        }
        return files;
    }

    /**
     * 目录下的文件（含子目录），按修改时间从旧到新排序；目录不存在时返回 null
     */
    public static List<File> sortByTimeAscend(String dirPath) {
        // listFiles returns null for a missing path, a path that is not a directory, or an
        // unreadable one, and that null goes back to the caller. Only direct children are listed;
        // subdirectories are included as entries but are not descended into.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        // The entries are copied into an ArrayList so the caller gets an independent, resizable
        // list rather than a fixed-size view of the array.
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });
        return list;
    }

    public static boolean createFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // Any existing path counts as success, even when it is a directory.
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked. If it fails, createNewFile throws IOException
            // and the method returns false.
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        // Returns true when the directory already exists or has just been created. Returns false
        // when a regular file occupies the path or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes depth-first, because File.delete can only remove an empty directory. A plain file
     * has no listing and is simply deleted. Only the result of the top-level delete is returned.
     */
    public static boolean deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        return dir.delete();
    }

    public static boolean saveFile(Bitmap bitmap, String dirPath, String fileName) {
        if (bitmap == null) {
            return false;
        }
        // The result is ignored here. If the directory is still missing, the FileOutputStream
        // constructor throws FileNotFoundException, which is an IOException, so the method returns
        // false.
        createDir(dirPath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dirPath, fileName));
            // PNG is lossless, so the encoder ignores the quality value of 100.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the return inside try. When the stream never opened,
            // out is still null when it is passed here.
            IOUtils.close(out);
        }
    }

    public static Bitmap readFile2Bitmap(String filePath) {
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(filePath);
    }
}
