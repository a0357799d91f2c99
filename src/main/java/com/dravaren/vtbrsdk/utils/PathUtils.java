/*
 * Builds storage paths for downloads, book resources and configuration files under one app files
 * directory. That directory is a custom path set through customizeAppFilesPath or, by default, an
 * app folder on the removable card, falling back to the context's external files directory. The
 * book lookups return null when the formatted path does not exist.
 */
package com.dravaren.vtbrsdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtils {
    private static final String TAG = "PathUtils";

    /**
     * When non-null, overrides the default base directory for every path built from
     * getAppFilesDirPath.
     */
    private static String appFilesDirPath = null;
    /**
     * In the path templates, %s is the base directory and %d is the book id. For example, base /x
     * with book 5 gives /x/5/audio.json.
     */
    private static final String FINGER_AUDIO_CONFIG_PATH = "%s/%d/finger/finger.json";
    private static final String BOOK_FILES_PATH = "%s/%d/";
    private static final String BOOK_AUDIO_CONFIG_PATH = "%s/%d/audio.json";
    private static final String STORAGE_PATH_SD2 = "/storage/sdcard1";//内存卡路径
    public static final String FILE_NAME_UNZIP_FLAG = "unzip.txt";

    /**
     * 外部存储根目录
     */
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 获取APK下载目录
     */
    public static String getApkDownloadPath() {
        return EXTERNAL_STORAGE_PATH;
    }
    public static void customizeAppFilesPath(String appFilesPath){
        appFilesDirPath = appFilesPath;
    }

    /**
     * 获取应用外部Files目录
     */
    public static String getAppFilesDirPath(Context context) {
        // A custom directory is created on demand. If mkdirs fails, the path is still returned.
        if (appFilesDirPath == null){
            return getExternalFilesDirPath(context);
        } else {
            File file = new File(appFilesDirPath);
            if (!file.exists()){
                file.mkdirs();
            }
            return appFilesDirPath;
        }
    }

    /**
     * 获取绘本配置文件目录
     *
     * @param bookId  绘本ID
     * @return 绘本配置文件路径 或者null
     */
    public static String getBookAudioConfigPath(Context context, int bookId) {
        // Returns the path only if the file exists, so callers must handle null.
        String bookAudioConfigPath = String.format(BOOK_AUDIO_CONFIG_PATH, getAppFilesDirPath(context), bookId);
        if (new File(bookAudioConfigPath).exists()) {
            return bookAudioConfigPath;
        }
        return null;
    }

    /**
     * 获取手指音频的配置文件
     *
     * @return 手指音频配置文件路径 或者null
     */
    public static String getFingerAudioConfigPath(Context context, int bookId) {
        String fingerAudioConfigPath = String.format(FINGER_AUDIO_CONFIG_PATH, getAppFilesDirPath(context), bookId);
        if (new File(fingerAudioConfigPath).exists()) {
            return fingerAudioConfigPath;
        }
        return null;
    }

    /**
     * 获取App外部Files目录路径
     */
    public static String getExternalFilesDirPath(Context context) {
        File file = new File(STORAGE_PATH_SD2);
        String path = "";
        // Uses a fixed app folder on the removable card only when that card is mounted. It falls
        // back to the context's external files directory when the card is absent or the folder
        // cannot be created.
        if (android.os.Environment.getStorageState(file).equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            path = STORAGE_PATH_SD2 + "/Android/data/com.wxb.huiben/files";
            File fileN = new File(path);
            if (!fileN.exists()) {
                boolean isSaveSuccess = fileN.mkdirs();
                LogUtils.d(TAG, "result=" + isSaveSuccess);
                if (!isSaveSuccess) {
                    path = context.getExternalFilesDir("").getAbsolutePath();
                }
            }
        } else {
            path = context.getExternalFilesDir("").getAbsolutePath();
        }
        return path;
    }

    /**
     * 获取应用的Files目录路径
     */
    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 获取绘本资源解压后的文件路径
     *
     * @return 绘本资源文件路径或者null
     */
    public static String getBookFilesPath(Context context, int bookId) {
        // The template ends in a separator, so the returned directory path has a trailing slash.
        String bookFilePath = String.format(BOOK_FILES_PATH, getAppFilesDirPath(context), bookId);
        if (new File(bookFilePath).exists()) {
            return bookFilePath;
        }
        return null;
    }

    /**
     * 获取下载目录路径
     *
     * @return 下载目录路径
     */
    public static String getDownloadDirPath(Context context) {
        // Built only as a path; the download folder itself is not created here.
        return getAppFilesDirPath(context) + File.separator + "download";
    }

}
