package com.dravaren.basesdk.service.basecloud.callback;

/**
 * Result of getLicense. On success the license arrives as a plain String.
 */
public interface QRCodeAuthCallback {

    /**
     * 扫码绑定设备成功
     *
     * @param license 令牌
     */
    void onQRCodeAuthSuccess(String license);

    /**
     * 扫码绑定设备失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onQRCodeAuthFail(int code, String message);
}
