package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;

/**
 * Result of getDeviceParams. The success payload type is DeviceConfigParamsEntity, not a type
 * named after params.
 */
public interface DeviceParamsCallback {

    /**
     *  获取设备参数成功
     *
     * @param deviceConfigParams 设备配置参数
     */
    void onGetDeviceParamsSuccess(DeviceConfigParamsEntity deviceConfigParams);

    /**
     * 获取设备参数失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onGetDeviceParamsFail(int code, String message);
}
