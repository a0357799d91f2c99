package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;

import java.util.List;

/**
 * Result of getListBookRepoPriority. Success gives a list of BookResourceLibraryInfoEntity
 * entries, not a single entity.
 */
public interface ListBookRepoPriorityCallback {
    /**
     *  获取规则成功
     *
     * @param entities 规则条目
     */
    void onGetListBookResourceSuccess(List<BookResourceLibraryInfoEntity> entities);

    /**
     * 获取规则列表失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onGetListBookResourceFailure(int code, String message);
}
