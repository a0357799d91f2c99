package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.VersionCheckEntity;

/**
 * Result of appVerCheck. Success gives a VersionCheckEntity, and failure gives a code and message.
 */
public interface VersionCheckCallback {

    /**
     * 版本更新检查成功
     *
     * @param versionCheck 版本更新检查信息
     */
    void onVerCheckSuccess(VersionCheckEntity versionCheck);

    /**
     * 版本更新检查失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onVerCheckFail(int code, String message);
}
