/*
 * Base for model downloaders. Subclasses implement starting, stopping and querying downloads keyed
 * by modelId, and report progress through the callback held here. The callback is public and
 * replaceable.
 */
package com.dravaren.vtbrsdk.base;

import com.dravaren.vtbrsdk.download.DownloaderInfo;

/**
 * 下载抽像类
 */
public abstract class AbstractVTDownload{

    public IVTDownloadCallback mIVTDownloadCallback;

    public AbstractVTDownload(IVTDownloadCallback mIVTDownloadCallback) {
        this.mIVTDownloadCallback = mIVTDownloadCallback;
    }

    public abstract void startDownload(String url, int modelType, String filePath, int modelId);
    public abstract void stopDownloadAll(boolean needDelete);
    public abstract void stopDownload(int modelId);
    public abstract boolean hasCurrentTask(int modelId);

    /**
     * Only clears the callback, so subclasses must null-check mIVTDownloadCallback before each
     * use. Running downloads are not stopped here.
     */
    public void onDetach() {
        this.mIVTDownloadCallback = null;
    }


    /**
     * Every event carries both modelId and modelType, so one listener can serve several tasks and
     * tell their events apart.
     */
    public interface IVTDownloadCallback {
        // 下载回调
        void onStart(int modelId, int modelType);
        void onProgress(int modelId, int percent, int modelType);
        void onComplete(int modelId, DownloaderInfo mDownloaderInfo, int modelType);
        void onError(int modelId, int errCode, DownloaderInfo mDownloaderInfo, int modelType);
        // 获取文件大小回调
        void onFileSize(int modelId, long fileSize, int modelType);
        // 解压回调
        void onUnzipStart(int modelId, DownloaderInfo mDownloaderInfo, int modelType);
        void onUnzipComplete(int modelId, DownloaderInfo mDownloaderInfo, int modelType);
        void onUnzipError(int modelId, String errStr, DownloaderInfo mDownloaderInfo, int modelType);
    }

}
