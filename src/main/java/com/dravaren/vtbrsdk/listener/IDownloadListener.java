/*
 * Listens to the download and extraction lifecycle of a resource. Each event carries an id and a
 * flag telling whether it concerns the current recognition. onUnzipComplete is the only method
 * that returns a value, a boolean passed back to the caller.
 */
package com.dravaren.vtbrsdk.listener;

public interface IDownloadListener {

    //准备下载回调
    void onDownloadPrepare(int id, boolean isCurrentRecognize);

    // 下载结束回调
    void onDownloadEnd(int id, boolean isCurrentRecognize);

    //开始下载回调
    void onDownloadStart(int id, boolean isCurrentRecognize);

    //下载中回调
    void onDownloading(int progress, int id, boolean isCurrentRecognize);

    //下载失败回调
    void onDownloadFail(int id, boolean isCurrentRecognize);

    //开始解压缩回调
    void onUnzipStart(int id, boolean isCurrentRecognize);

    //解压缩出错回调
    void onUnzipError(int id, String errMsg, boolean isCurrentRecognize);

    //解压完成回调
    boolean onUnzipComplete(int id, boolean isCurrentRecognize);
}
