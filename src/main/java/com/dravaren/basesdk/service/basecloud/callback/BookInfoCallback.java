package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;

/**
 * Receives the outcome of getBookInfo: a BookInfoEntity on success, or a code and message on
 * failure.
 */
public interface BookInfoCallback {
    /**
     * 获取书本信息成功
     *
     * @param bookInfoEntity 书本信息
     */
    void onGetBookSuccess(BookInfoEntity bookInfoEntity);

    /**
     * 获取书本信息失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onGetBookFail(int code, String message);
}
