/*
 * Adapts DownloadMgr to the AbstractVTDownload contract. Task commands are delegated to a
 * DownloadMgr built in the public constructor, and that manager reports its events back to this
 * object, which acts as its listener. Each on* method relays the event to the held callback only
 * when the callback is non-null. After onDetach, events are therefore silently dropped while any
 * tasks keep running.
 */
package com.dravaren.vtbrsdk.base;

import android.content.Context;

import com.dravaren.vtbrsdk.download.DownloadMgr;
import com.dravaren.vtbrsdk.download.DownloaderInfo;
import com.dravaren.vtbrsdk.download.listener.IVTDownloadListener;

public class RealVTDownload extends AbstractVTDownload implements IVTDownloadListener {

    private DownloadMgr mDownloadMgr;

    /**
     * Only stores the callback. The public constructor chains here first, so the superclass field
     * is already set when DownloadMgr receives this as its listener.
     */
    private RealVTDownload(IVTDownloadCallback mIIVTDownloadCallback) {
        super(mIIVTDownloadCallback);
    }

    public RealVTDownload(Context mContext, IVTDownloadCallback mIIVTDownloadCallback) {
        this(mIIVTDownloadCallback);
        // Passing this from inside the constructor lets DownloadMgr report events at any time
        // afterwards. The callback is already assigned by then, so early events are not lost.
        mDownloadMgr = new DownloadMgr(mContext, this);
    }

    @Override
    public void startDownload(String url, int modelType, String filePath, int modelId) {
        if(mDownloadMgr != null) {
            mDownloadMgr.startDownload(url, modelType, filePath, modelId);
        }
    }

    @Override
    public void stopDownloadAll(boolean needDelete) {
        if(mDownloadMgr != null) {
            mDownloadMgr.stopDownloadAll(needDelete);
        }
    }

    @Override
    public void stopDownload(int modelId) {
        if(mDownloadMgr != null) {
            mDownloadMgr.stopDownload(modelId);
        }
    }

    @Override
    public boolean hasCurrentTask(int modelId) {
        if(mDownloadMgr != null) {
            return mDownloadMgr.hasCurrentTask(modelId);
        }
        // Without a manager no task can exist, so false is reported.
        return false;
    }

    /**
     * 下载状态回调
     */

    @Override
    public void onStart(int modelId, int modelType) {
        // The callback is null after onDetach. The event is then discarded instead of throwing.
        if(mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onStart(modelId, modelType);
        }
    }

    @Override
    public void onProgress(int modelId, int percent, int modelType) {
        if(mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onProgress(modelId, percent, modelType);
        }
    }

    @Override
    public void onComplete(int modelId, DownloaderInfo mDownloaderInfo, int modelType) {
        if(mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onComplete(modelId, mDownloaderInfo, modelType);
        }
    }

    @Override
    public void onError(int modelId, int errCode, DownloaderInfo mDownloaderInfo, int modelType) {
        if(mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onError(modelId, errCode, mDownloaderInfo, modelType);
        }
    }

    /**
     * 文件大小回调
     */

    @Override
    public void onFileSize(int modelId, long fileSize, int modelType) {
        if(mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onFileSize(modelId, fileSize, modelType);
        }
    }

    /**
     * 解压状态回调
     */

    @Override
    public void onUnzipStart(int modelId, DownloaderInfo mDownloaderInfo, int modelType) {
        if(mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onUnzipStart(modelId, mDownloaderInfo, modelType);
        }
    }

    @Override
    public void onUnzipComplete(int modelId, DownloaderInfo mDownloaderInfo, int modelType) {
        if(mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onUnzipComplete(modelId, mDownloaderInfo, modelType);
        }
    }

    @Override
    public void onUnzipError(int modelId, String errStr, DownloaderInfo mDownloaderInfo, int modelType) {
        // errStr is handed on unchanged. It is not translated into an error code here.
        if(mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onUnzipError(modelId, errStr, mDownloaderInfo, modelType);
        }
    }


}
