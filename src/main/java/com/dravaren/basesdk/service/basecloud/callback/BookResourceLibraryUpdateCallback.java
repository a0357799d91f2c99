package com.dravaren.basesdk.service.basecloud.callback;

/**
 * Success carries no payload. Only a failure reports a code and message.
 */
public interface BookResourceLibraryUpdateCallback {
    /**
     *更新书籍资源库成功
     *
     */
    void updateBookResourceLibrarySuccess();

    /**
     * 更新书籍资源库失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void updateBookResourceLibraryFailure(int code, String message);
}
