/*
 * Declares the contract for sending log files to the cloud. It can send a single file or a list of
 * files, and it reports the result through an UploadLogCallback.
 */
package com.dravaren.basesdk.service.log;

import com.dravaren.basesdk.service.base.IBaseService;
import com.dravaren.basesdk.service.log.callback.UploadLogCallback;

import java.io.File;
import java.util.List;

public interface IUploadLogCloudService extends IBaseService {
    public void uploadLog(File file , UploadLogCallback callback);

    public void uploadLog(List<File> fileList, UploadLogCallback callback);
}
