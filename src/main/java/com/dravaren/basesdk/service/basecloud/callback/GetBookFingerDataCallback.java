package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.base.book.BookFingerData;

/**
 * Result of getBookFingerData. Success hands over the whole BookFingerData tree for one book.
 */
public interface GetBookFingerDataCallback {

    /**
     * 获取点读验证参数成功
     *
     * @param data 响应内容
     */
    void onGetBookFingerDataSuccess(BookFingerData data);

    /**
     * 获取点读验证参数失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onGetBookFingerDataFail(int code, String message);
}
