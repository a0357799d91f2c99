package com.dravaren.basesdk.api;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

/**
 * 读屏回调
 * return 当前结果(和屏幕对应为一个节点):RecognizeEntity.BrsBean
 * return 服务端识别耗时,
 * return 请求耗时
 */
public interface BrsRecognizeCallback {

    /**
     * 识别成功
     */
    void onBrsRecognizeSuccess(RecognizeEntity.BrsBean result, long recognizeElapsedTime, long elapsedTime);

    /**
     * 失败
     * @param code 代码
     * @param errorMessage 错误信息
     */
    void onBrsRecognizeFail(int code, String errorMessage);
}
