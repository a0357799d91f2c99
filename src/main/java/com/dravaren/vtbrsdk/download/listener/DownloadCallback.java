/*
 * Callbacks for one download keyed by an int id: progress, total file size, completion and an
 * error code.
 */
package com.dravaren.vtbrsdk.download.listener;

public interface DownloadCallback {

    // 下载进度回调
    void onProgress(int id, int progress);

    // 下载文件总大小回调
    void onFileSize(int id, long size);

    // 下载完成回调
    void onComplete(int id);

    // 下载错误回调
    void onError(int id, int errno);
}
