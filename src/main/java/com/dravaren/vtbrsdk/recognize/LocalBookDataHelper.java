/*
 * Static helpers that read a book's downloaded audio and finger JSON with Gson and decide whether
 * the local resources are older than a given version.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.model.audio.BookAudioBean;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LocalBookDataHelper {
    /**
     * One shared static audio item for a fixed file name with type 3.
     */
    public static final AudioItem SYS_BR_EF_COVER = new AudioItem.Builder()
            .setUrl("sys_br_ef_cover.mp3")
            .setType(3)
            .build();

    // 若传入的版本时间戳晚于本地audio.json（或指读数据）中的时间戳，则认为需要更新资源，反之则不需要更新。
    public static boolean checkBookAudioResUpdatable(Context ctx, int bookId, long currentVer) {
        // Online play never asks for an update. Otherwise an unknown book directory, a missing
        // unzip.txt, or no readable JSON each count as updatable.
        if(PlayMode.getPlayMode() == PlayMode.MODE_ONLINE){
            return false;
        }

        boolean ret = false;
        String bookDirPath = PathUtils.getBookFilesPath(ctx, bookId);
        if (bookDirPath == null) {
            return true;
        }

        File unzipFlag = new File(bookDirPath, "unzip.txt");
        // 如果不存在unzip文件，说明，资源还未解压，解压后，发起的检查，就是资源更新检查，
        // 此时，需要下载当前的资源，所以返回true
        if (!unzipFlag.exists()) {
            return true;
        }

        // The audio config timestamp is preferred and the finger data timestamp is only the
        // fallback. Example: currentVer 200 against a stored 150 gives true; against a stored 200
        // it gives false.
        BookAudioBean bookAudioBean = loadBookAudioJson(ctx, bookId);
        if (bookAudioBean != null) {
            ret = currentVer > bookAudioBean.getTimestame();
        } else {
            BookFingerData bookFingerData = loadBookFingerJson(ctx, bookId);
            if (bookFingerData != null) {
                ret = currentVer > bookFingerData.getTimestamp();
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Returns null when the path is unknown or the file can't be opened or read. A missing file
     * surfaces as an IOException, which is only printed.
     */
    public static BookAudioBean loadBookAudioJson(Context ctx, int bookId) {
        String bookAudioConfigPath = PathUtils.getBookAudioConfigPath(ctx, bookId);
        if (bookAudioConfigPath == null) {
            return null;
        }

        BookAudioBean bookAudioBean = null;
        File file = new File(bookAudioConfigPath);
        try (JsonReader reader = new JsonReader(new FileReader(file))) {
            bookAudioBean = new Gson().fromJson(reader, BookAudioBean.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bookAudioBean;
    }

    /**
     * Same pattern as loadBookAudioJson, applied to the finger data file; callers get null on any
     * read failure.
     */
    public static BookFingerData loadBookFingerJson(Context ctx, int bookId) {
        String bookFingerConfigPath = PathUtils.getFingerAudioConfigPath(ctx, bookId);
        if (bookFingerConfigPath == null) {
            return null;
        }

        BookFingerData bookFingerData = null;
        File file = new File(bookFingerConfigPath);
        try (JsonReader reader = new JsonReader(new FileReader(file))) {
            bookFingerData = new Gson().fromJson(reader, BookFingerData.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bookFingerData;
    }
}
