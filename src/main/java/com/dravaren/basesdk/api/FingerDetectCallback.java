package com.dravaren.basesdk.api;

import com.dravaren.basesdk.service.loc.impl.alg.Point2f;

/**
 * 能力描述：指尖识别回调
 */
public interface FingerDetectCallback {

    /**
     * 指尖识别成功
     * @param detectBox 目标框
     * @param fingerPoint 指尖信息
     */
    void onFingerDetectSuccess(Point2f[] detectBox, Point2f[] fingerPoint);

    /**
     * 指尖识别失败
     * @param code 代码
     * @param errorMsg 错误信息
     */
    void onFingerDetectFail(int code, String errorMsg);
}
