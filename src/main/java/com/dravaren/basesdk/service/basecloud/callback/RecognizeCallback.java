package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

/**
 * Result of recognizeImage. Success also passes startTime and latencyMillis along with the
 * recognition entity.
 */
public interface RecognizeCallback {

    /**
     * 识别成功
     *
     * @param recognizeEntity 识别结果
     */
    void onRecognizeSuccess(RecognizeEntity recognizeEntity, long startTime, long latencyMillis);

    /**
     * 识别失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onRecognizeFail(int code, String message);
}
