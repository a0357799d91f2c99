package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.BookSaveReasonEntity;

/**
 * Result of bookSaveReason. The failure's first argument is named errorId, not code, but it plays
 * the same role.
 */
public interface BookSaveReasonCallback {

    /**
     * 保存即读即听缓存成功
     *
     * @param entity   保存结果
     */
    void onBookSaveReasonSuccess(BookSaveReasonEntity entity);

    /**
     * 保存即读即听缓存失败
     *
     * @param errorId   错误码
     * @param message 错误信息
     */
    void onBookSaveReasonFailure(int errorId, String message);
}
