package com.dravaren.vtbrsdk.listener;

import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;

/**
 * 文本/识别相关回调接口
 **/
public interface IRecognizeListener {

    // 识别结果回调
    boolean onRecognizeSuccess(VTBRBookDataModel bookModel);

    // 识别失败回调
    void onRecognizeFail(int errCode, String errMsg);

    // 获取书籍信息成功回调
    boolean onGetBookInfoSuccess(BookInfoEntity bookInfoEntity, boolean isUpdating);

    // 获取书籍信息失败回调
    void onGetBookInfoFail(int errCode, String errMsg);
}
