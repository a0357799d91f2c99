package com.dravaren.vtbrsdk.download.listener;

import com.dravaren.vtbrsdk.download.DownloaderInfo;

/**
 * 下载器接口
 **/
public interface IVTDownloadListener {

    // 下载开始回调
    void onStart(int id, int tag);

    // 下载进度回调
    void onProgress(int id, int progress, int tag);

    // 下载文件总大小回调
    void onFileSize(int id, long size, int tag);

    // 下载完成回调
    void onComplete(int id, DownloaderInfo info, int tag);

    // 下载错误回调
    void onError(int id, int errno, DownloaderInfo info, int tag);

    // 解压开始回调
    void onUnzipStart(int id, DownloaderInfo info, int tag);

    // 解压缩失败回调
    void onUnzipError(int id, String errStr, DownloaderInfo info, int tag);

    // 解压缩完成回调
    void onUnzipComplete(int id, DownloaderInfo info, int tag);
}
