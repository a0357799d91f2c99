package com.dravaren.basesdk.service.basecloud.callback;

/**
 * Result of uploadReadRecord. Success has no payload, and failure gives a code and message.
 */
public interface UploadReadRecordCallback {

    /**
     * 上传阅读记录成功
     */
    void onUploadReadRecordSuccess();

    /**
     * 上传阅读记录失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onUploadReadRecordFail(int code, String message);
}
