/*
 * Callback surface that carries recognition results, book details and UI-state changes to whoever
 * implements it. Every method returns void, so the sender gets no reply.
 */
package com.mitanex.readingBook.listener;

import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;

/**
 * 主界面 -> 预览页 的通知
 */
public interface IMainActivityListener {
    void notifyRecognizeResult(VTBRBookDataModel vtbrBookDataModel);

    void notifyBookInfo(BookInfoEntity bookInfoEntity);

    void notifyUIChange(int index, int type);

    void notifyResetPlayCtrl();
}
