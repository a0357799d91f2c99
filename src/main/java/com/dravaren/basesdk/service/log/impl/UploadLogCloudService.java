/*
 * Wraps the Rx-based LogService behind the callback-style IUploadLogCloudService. Each upload
 * subscribes to the request Observable with a BaseObserver, which passes failure or success on to
 * the caller's callback. start does nothing, because the LogService field is built when this
 * object is constructed. stop cancels only the requests still waiting in the HTTP dispatcher
 * queue.
 */
package com.dravaren.basesdk.service.log.impl;

import android.content.Context;

import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.log.IUploadLogCloudService;
import com.dravaren.basesdk.service.log.callback.UploadLogCallback;
import com.dravaren.basesdk.service.log.impl.apiservice.LogService;

import java.io.File;
import java.util.List;

public class UploadLogCloudService implements IUploadLogCloudService {

    /**
     * Built together with this object, so constructing the class already creates the OkHttp client
     * and the Retrofit proxy.
     */
    private LogService mLogService = new LogService();


    @Override
    public void start(Context context) {
    }

    @Override
    public void stop() {
        mLogService.cancelAll();
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public void uploadLog(File file, UploadLogCallback callback) {
        // Subscribing is what starts the request; the Observable does nothing until then.
        mLogService.uploadLog(file).subscribe(new BaseObserver<Object>() {
            @Override
            protected void onFailure(int errCode, String errMsg) {
                // The callback may be null: the upload still runs and its result is dropped.
                if (callback != null) {
                    callback.onFailure(errCode,errMsg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<Object> baseObject, long rttTime) {
                if (callback != null) {
                    callback.onSuccess(baseObject,rttTime);
                }
            }
        });
    }

    @Override
    public void uploadLog(List<File> fileList, UploadLogCallback callback) {
        // Forwards results the same way as the single-file upload, but the whole list goes out as
        // one multipart request with one part per file.
        mLogService.uploadLog(fileList).subscribe(new BaseObserver<Object>() {
            @Override
            protected void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode,errMsg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<Object> baseObject, long rttTime) {
                if (callback != null) {
                    callback.onSuccess(baseObject,rttTime);
                }
            }
        });
    }
}
