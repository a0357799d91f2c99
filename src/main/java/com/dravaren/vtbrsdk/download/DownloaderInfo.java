/*
 * Plain record of one download: id, source URL, target folder, file name and size in bytes.
 * DownloadMgr joins dstPath and fileName to find the zip to unzip, and toString prints every
 * field.
 */
package com.dravaren.vtbrsdk.download;

/**
 * 下载记录，文件下载信息
 */
public class DownloaderInfo {
    long downloadId;    //下载任务id
    String url;         //下载地址
    String dstPath;     //存放目录
    String fileName;    //下载文件名
    long fileSize;      //下载文件大小

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("{");
        sb.append("downloadId=" + downloadId);
        sb.append(", url=" + url);
        sb.append(", dstPath=" + dstPath);
        sb.append(", fileName=" + fileName);
        sb.append(", fileSize=" + fileSize);
        sb.append("}");
        return sb.toString();
    }
}
