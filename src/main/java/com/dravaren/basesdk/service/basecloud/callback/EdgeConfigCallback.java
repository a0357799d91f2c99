package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.EdgeConfigEntity;

/**
 * Result of getEdgeConfig for one openId: an EdgeConfigEntity, or an error code and message.
 */
public interface EdgeConfigCallback {

    /**
     *  获取边缘服务器配置成功
     *
     * @param entity 边缘服务器配置
     */
    void onGetEdgeConfigSuccess(EdgeConfigEntity entity);

    /**
     * 获取边缘服务器配置失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onGetEdgeConfigFail(int code, String message);
}
