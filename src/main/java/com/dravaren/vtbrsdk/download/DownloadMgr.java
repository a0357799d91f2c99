/*
 * Each startDownload stops every downloader this class has recorded, clears old output files, then
 * starts one NewDownloader per URL on its own thread and registers itself as that downloader's
 * callback. Progress, size, completion and error reports come back through the DownloadCallback
 * methods, which forward them to the IVTDownloadListener tagged with the file type of the latest
 * start. mDownloadThreadNum is both the thread count handed to each downloader and a retry budget
 * that drops by one on each restart of the same task id. A finished firmware package is unzipped
 * before its task leaves mDownloaderList; other tasks leave it on completion or error.
 */
package com.dravaren.vtbrsdk.download;

import android.content.Context;

import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.download.listener.DownloadCallback;
import com.dravaren.vtbrsdk.download.listener.IVTDownloadListener;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 下载器
 */
public class DownloadMgr implements DownloadCallback {
    private static final String TAG = DownloadMgr.class.getSimpleName();

    public static final int TAG_APK = 1;                // APK升级包类型
    public static final int TAG_FW = 2;                 // 固件升级包类型
    public static final int TAG_STORY = 3;
    public static final int TAG_KNOWLEDGE = 4;

    private WeakReference<Context> mContext;                         // 上下文
    /**
     * Set by each startDownload and read by every callback and by generateDownloader, so reports
     * from an earlier task carry the type of the latest start.
     */
    private int mTag;                                   // 下载文件类型
    /**
     * Compared with the next start's index to tell a retry from a new task; it starts at 0, so a
     * first call with index 0 counts as a retry.
     */
    private int mPreviousTaskId;                        // 下载的上一个任务组id
    /**
     * Names the previous task's temporary file, which startDownload deletes before replacing this
     * value with the new index.
     */
    private int mCurrentDownloadTaskId;                        // 下载固件任务组id
    /**
     * Also serves as the retry budget: reset to DEFAULT_DOWNLOAD_THREAD_NUM on a new task, on
     * onComplete or on stopDownloadAll(true), and decremented on each retry.
     */
    private int mDownloadThreadNum;                     // 下载线程数

    private IVTDownloadListener downloadListener;      // 下载监听器

    public static final int DEFAULT_DOWNLOAD_THREAD_NUM = 5;    //下载线程数默认值

    private static final String TAG_FW_SUFFIX = ".zip";          // 固件后缀
    private static final String TAG_FW_TMP_SUFFIX = ".tmp";          // 临时文件后缀
    private static final String TAG_APK_SUFFIX = "update.apk";   // APK文件名

    private CountDownLatch latch;

    // 下载列表
    public Map<Integer, NewDownloader> mDownloaderList = null;

    /**
     * 构造函数
     *
     * @param context   上下文
     * @param listener 下载监听器
     */
    public DownloadMgr(Context context, IVTDownloadListener listener) {
        downloadListener = listener;
        mContext = new WeakReference<>(context);
        mTag = 0;
        mPreviousTaskId = 0;
        mCurrentDownloadTaskId = 0;
        mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
        // Keyed by task group id; the callbacks, the stop methods and hasCurrentTask use this map
        // without the lock that guards startDownload.
        mDownloaderList = new ConcurrentHashMap<Integer, NewDownloader>();
    }

    /**
     * 开始下载
     *
     * @param url     下载地址
     * @param tag     文件类型
     * @param dstPath 存放的文件夹
     * @param index   任务组id
     */

    public synchronized void startDownload(String url, int tag, String dstPath, int index) {
        // 调用下载方法
        LogUtils.d(TAG, String.format("startDownload[url=%s, tag=%d, dstPath=%s, index=%d]", url, tag, dstPath, index));
        // The lock is reentrant, so this nested synchronized call does not block.
        startDownload(new String[]{url}, tag, dstPath, index);
    }

    /**
     * 开始下载
     *
     * @param urls    下载地址列表
     * @param tag     文件类型
     * @param dstPath 存放的文件夹
     * @param index   任务组id
     */
    public synchronized void startDownload(String[] urls, int tag, String dstPath, int index) {
        LogUtils.d(TAG, String.format("startDownload[url=%s, tag=%d, dstPath=%s, index=%d]", Arrays.toString(urls), tag, dstPath, index));
        // 判断url列表是否有文件
        if (urls.length == 0) {
            // An empty array returns before any state changes, so it neither spends a retry nor
            // resets the budget.
            LogUtils.e(TAG, "<startDownload> urls is empty");
            return;
        }

        // 同一任务重试时递减剩余次数，新任务时重置
        if (mPreviousTaskId == index) {
            // Example: the first start of id 7 sets 5; four retries get 4, 3, 2 and 1 and start
            // with that many threads; the fifth retry reaches 0 and is refused below.
            --mDownloadThreadNum;
            LogUtils.w(TAG, "<startDownload> it's a retry task, mDownloadThreadNum=" + mDownloadThreadNum);
        } else {
            mPreviousTaskId = index;
            mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
            LogUtils.w(TAG, "<startDownload> it's a new task, mDownloadThreadNum=" + mDownloadThreadNum);
        }

        if (0 >= mDownloadThreadNum) {
            LogUtils.e(TAG, "<startDownload> task=" + index + "has retry max times");
            return;
        }

        // 清除目标目录中的文件
        if (TAG_APK == tag) {
            // Only APK downloads wipe dstPath, and only its plain files, because deleteFile skips
            // directories.
            clearDir(dstPath);
        }

        // 删除 单个任务组文件目录下的zip压缩文件
        File file = new File(dstPath, index + TAG_FW_SUFFIX);
        deleteFile(file);
        // Uses mCurrentDownloadTaskId before it is updated, so it removes the temporary file of
        // the task started last, which is the same file on a retry.
        File fileTemp = new File(dstPath, mCurrentDownloadTaskId + TAG_FW_SUFFIX + TAG_FW_TMP_SUFFIX);
        deleteFile(fileTemp);
        mCurrentDownloadTaskId = index;

        // 设置下载类型
        mTag = tag;

        // 删除单个任务组文件目录
        String filePath = PathUtils.getBookFilesPath(mContext.get(), index);
        // Recreating the task's book folder also removes any unzip.txt marker left by an earlier
        // unzip of this id.
        if (filePath != null) {
            LogUtils.e(TAG, "<startDownload> deleteDir" + filePath);
            FileUtils.deleteDir(new File(filePath));
            FileUtils.createDir(filePath);
        }
        // 调用下载开始回调
        if (null != downloadListener) {
            // mTag is already set, so onStart and the generateDownloader calls below see the new
            // type. Every earlier downloader is then stopped and the map cleared before the new
            // ones start. Each URL is stored under the same index, so with several URLs only the
            // last downloader stays in the map while all of them run.
            downloadListener.onStart(index, mTag);
        }

        // 停止所有下载任务
        stopDownloadAll();
        // 遍历所有下载地址生成下载任务
        for (String u : urls) {
            // 生成下载任务
            NewDownloader downloader = generateDownloader(index, u, dstPath);
            // 将下载任务放入列表
            mDownloaderList.put(index, downloader);
            // 开始下载
            new Thread(() -> downloader.start(mDownloadThreadNum)).start();
        }
    }

    /**
     * 判断是否有正在下载的任务
     *
     * @param index 任务组id
     * @return 是否有正在下载的任务
     */
    public boolean hasCurrentTask(int index) {
        // True from startDownload until onComplete, onError, the end of unzipFW or stopDownloadAll
        // removes the entry; stopDownload alone leaves it in place.
        LogUtils.d(TAG, "check=" + mDownloaderList.containsKey(index));
        return mDownloaderList.containsKey(index);
    }

    /**
     * 停止下载
     *
     * @param index 任务组id
     */
    public void stopDownload(int index) {
        // Only asks the downloader to stop; the entry stays in the map, so hasCurrentTask keeps
        // returning true until a callback or stopDownloadAll removes it.
        NewDownloader downloader = mDownloaderList.get(index);
        if (downloader != null) {
            // 调用下载停止方法
            downloader.stop();
        }
    }

    /**
     * 停止异步下载内置方法
     */
    private void stopDownloadAll() {
        LogUtils.d(TAG, "<stopDownloadAll-start size=" + mDownloaderList.size() + ", list=" + mDownloaderList);
        // Iterating a ConcurrentHashMap key set does not throw if callbacks remove entries
        // meanwhile, and get may then return null, hence the check.
        for (Integer id : mDownloaderList.keySet()) {
            NewDownloader downloader = mDownloaderList.get(id);
            if (downloader != null) {
                // 调用下载停止方法
                LogUtils.d(TAG, "<stopDownloadAll> id=" + id + " going stop");
                downloader.stop();
            }
        }
        LogUtils.e(TAG, "stopDownloadAll");
        // 清除
        mDownloaderList.clear();
    }

    /**
     * 停止所有下载
     *
     * @param needReset 是否需要重置下载重试次数
     */
    public void stopDownloadAll(boolean needReset) {
        if (needReset) {
            // Resetting mPreviousTaskId to 0 makes the next start of any nonzero id count as new,
            // with the full budget.
            mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
            mPreviousTaskId = 0;
        }
        stopDownloadAll();
        LogUtils.d(TAG, "needReset=" + needReset + ", mDownloadThreadNum=" + mDownloadThreadNum);
    }

    /**
     * 清除特定文件夹中的所有文件
     *
     * @param filePath 目标文件夹路径
     */
    static public void clearDir(String filePath) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
    }

    /**
     * 删除文件
     *
     * @param file 目标文件
     */
    static public void deleteFile(File file) {
        if (null != file && file.exists() && file.isFile()) {
            // The file is renamed to its path followed by the current millisecond time, and the
            // renamed file is deleted, so the original name is freed by the rename.
            File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(to);
            to.delete();
        }
    }

    /**
     * 下载进度回调
     *
     * @param downloadId 任务组id
     * @param progress   进度
     */
    @Override
    public void onProgress(int downloadId, int progress) {
        LogUtils.d(TAG, "<onProgress> [downloadId=" + downloadId + " progress=" + progress + "]");
        if (null != downloadListener) {
            // mTag is the type of the latest start, not necessarily that of the download
            // reporting.
            downloadListener.onProgress(downloadId, progress, mTag);
        }
    }

    /**
     * 下载完成回调
     *
     * @param downloadId 任务组id
     */

    @Override
    public void onComplete(int downloadId) {//由于不做分包下载只有一个下载任务分多个线程组成所以只有一个下载对象
        // Requires the entry for downloadId to still be in the map; it is removed only after the
        // listener is told, either below or at the end of unzipFW.
        DownloaderInfo info = mDownloaderList.get(downloadId).getDownloaderInfo();
        if (null != downloadListener) {
            downloadListener.onComplete(downloadId, info, mTag);
        }
        // A finished download restores the full budget, so a later restart of the same id counts
        // down from 5 again and runs with 4 threads.
        mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
        LogUtils.e(TAG, "<onComplete> [downloadId=" + downloadId + " , infoSize=" + info.fileSize + "]");

        // Firmware is unzipped synchronously inside this callback, and its entry stays in the map
        // until unzipFW ends, so hasCurrentTask stays true during the unzip.
        if (TAG_FW == mTag) {
            unzipFW(info, downloadId);
        } else {
            // 如果当前状态不是固件解压状态，移除下载器列表中当前下载任务
            mDownloaderList.remove(downloadId);
        }
    }

    /**
     * 下载失败回调
     *
     * @param index 任务组id
     * @param error 错误代码
     */
    @Override
    public void onError(final int index, int error) {
        DownloaderInfo info = null;
        // The entry may already be gone, so info can reach the listener as null.
        if (mDownloaderList.get(index) != null) {
            info = mDownloaderList.get(index).getDownloaderInfo();
        }
        LogUtils.e(TAG, "<onError> [index=" + index + " , infoSize=" + (info != null ? info.fileSize : "null") + "]");

        // 调用下载失败回调
        if (null != downloadListener) {
            downloadListener.onError(index, error, info, mTag);
        }
        // onError does not reset mDownloadThreadNum, so restarting the same id after a failure
        // uses up one more retry.
        mDownloaderList.remove(index);
    }

    /**
     * 获取文件大小回调
     *
     * @param index 任务组id
     * @param size  文件大小
     */
    @Override
    public void onFileSize(int index, long size) {
        // 调用文件大小回调
        if (null != downloadListener) {
            downloadListener.onFileSize(index, size, mTag);
        }
    }

    /**
     * 创建下载任务
     *
     * @param downloadId 任务组id
     * @param url 下载地址
     * @param dstPath 存放文件的目录
     */
    private NewDownloader generateDownloader(int downloadId, String url, String dstPath) {
        // 候选文件名
        String fileName = "";
        // mTag, set earlier by startDownload, chooses the name: firmware with id 7 gives "7.zip",
        // an APK gives "update.apk", and any other type leaves the name empty.
        if (TAG_FW == mTag) {
            // 固件包
            fileName = downloadId + TAG_FW_SUFFIX;
        } else if (TAG_APK == mTag) {
            // APK包
            fileName = TAG_APK_SUFFIX;
        }
        // 生成下载任务
        NewDownloader downloader = new NewDownloader(downloadId, url, dstPath, fileName);
        // 注册进度回调
        downloader.setDownloadCallback(this);
        return downloader;
    }

    /**
     * 解压大小回调，暂不处理
     */
    private void zipCallBack(int num) {
    }

    /**
     * 解压固件包
     */
    private void unzipFW(DownloaderInfo info, int downloadId) {
        // 调用解压开始回调
        if (null != downloadListener) {
            downloadListener.onUnzipStart(downloadId, info, mTag);
        }

        // Rebuilt from the downloader's info; for example, dstPath /x and fileName 7.zip give
        // /x/7.zip. The contents go to the app files directory, not to dstPath.
        String unzipPath = info.dstPath + File.separator + info.fileName;
        LogUtils.d(TAG, "<unzipFW> start unzipMultiThread: " + unzipPath);
        // 开始解压
        try {
            ZipUtils zipUtils = new ZipUtils();
            zipUtils.unzipMultiThread(unzipPath, PathUtils.getAppFilesDirPath(mContext.get()),
                    (size) -> {
                        zipCallBack(size);
                    });
            LogUtils.d(TAG, "<unzipFW> unzipMultiThread complete: " + unzipPath);
            // 删除zip包
            deleteFile(new File(unzipPath));
            // 生成 解压完成标志文件
            String dirPath = PathUtils.getBookFilesPath(mContext.get(), downloadId);
            if (dirPath != null) {
                // The empty unzip.txt in the task's book folder marks a finished unzip; the next
                // start of this id deletes that folder.
                File file = new File(dirPath, "unzip.txt");
                file.createNewFile();
            }
            // 调用解压完成回调
            if (null != downloadListener) {
                downloadListener.onUnzipComplete(downloadId, info, mTag);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "<unzipFW> unzipMultiThread error: " + unzipPath);
            LogUtils.e(TAG, "<unzipFW> exception: " + e.getMessage());
            // The zip is deleted on failure too, so a retry must download it again.
            deleteFile(new File(unzipPath));
            String errStr = String.format("[%s] unzipMultiThread exception: %s", unzipPath, e.getMessage());
            // 解压失败回调
            if (null != downloadListener) {
                downloadListener.onUnzipError(downloadId, errStr, info, mTag);
            }
        }
        // Runs after both outcomes, so the task leaves the map whether the unzip succeeded or
        // failed.
        mDownloaderList.remove(downloadId);
    }
}
