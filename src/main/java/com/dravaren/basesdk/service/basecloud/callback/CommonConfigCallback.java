package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.CommonConfigEntity;

/**
 * Result of getCommonConfig: a CommonConfigEntity on success, or an error code and message.
 */
public interface CommonConfigCallback {

    /**
     * 获取公共参数配置成功
     *
     * @param commonConfig 公共参数配置
     */
    void onGetCommonConfigSuccess(CommonConfigEntity commonConfig);

    /**
     * 获取公共参数配置失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onGetCommonConfigFail(int code, String message);
}
