package com.dravaren.basesdk.api;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

/**
 * 读屏回调
 * return 当前结果(和屏幕对应为一个节点):RecognizeEntity.BrsBean
 * return 当前图片的ID,
 * return 当前识别的轮数
 */
public interface BrsRecognizeCallback {

    /**
     * 识别成功
     */
    void onBrsRecognizeSuccess(RecognizeEntity.BrsBean result, long imageId, long roundId);

    /**
     * 失败
     * @param code 代码
     * @param errorMessage 错误信息
     */
    void onBrsRecognizeFail(int code, String errorMessage);
}
